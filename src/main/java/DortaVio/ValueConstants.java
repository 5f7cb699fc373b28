package DortaVio;

/**
 * Constant cell values.
 */
public final class ValueConstants {

	/** The value of a subquery that returned no row: NULL. */
	public static final JsonKey EMPTY = new ConstantKey(null, "", 0);

	private ValueConstants() {
	}
}
