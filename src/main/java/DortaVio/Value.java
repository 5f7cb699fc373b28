package DortaVio;

/**
 * How far the WHERE optimizer goes, in increasing order: off, propagating known values between
 * conditions, and fully optimizing the conditions.
 */
public enum Value {
	Inactive,
	ValuePropagation,
	Optimized
}
