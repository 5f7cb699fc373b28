package DortaVio;

/**
 * Arithmetic, string and bitwise operators of SQL expressions, with their SQL text.
 */
public enum OperatorType {
	PLUS("+"),
	MINUS("-"),
	MULTIPLY("*"),
	DIVIDE("/"),
	MODULUS("%"),
	CONCAT("||"),
	BitwiseAND("&"),
	BitwiseOR("|"),
	BitwiseXOR("^"),
	MERGE_DELETE("");

	private final String sql;

	OperatorType(String sql) {
		this.sql = sql;
	}

	/** The SQL text of the operator. */
	public String getSql() {
		return sql;
	}

	/**
	 * The operator written as the given text.
	 * @param text operator text
	 * @return the operator, or null when the text is no such operator
	 */
	public static OperatorType fromSymbol(String text) {
		for (OperatorType t : values()) {
			if (t.sql.length() > 0 && t.sql.equals(text)) {
				return t;
			}
		}
		return null;
	}
}
