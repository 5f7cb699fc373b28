package DortaVio;

/**
 * Constant cell values of scalar subqueries.
 */
public final class JsonKeys {

	/** The value of a scalar subquery without rows: NULL. */
	public static final JsonKey NONE = new ConstantKey(null, "", 0);

	private JsonKeys() {
	}
}
