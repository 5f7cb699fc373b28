package DortaVio;

/**
 * The comparison operators of a {@link BinaryPredicate}, with their SQL text.
 */
public enum ComparisonOperator {
	EQUAL("="),
	NOT_EQUAL("<>"),
	BIGGER(">"),
	BIGGER_EQUAL(">="),
	SMALLER("<"),
	SMALLER_EQUAL("<="),
	LIKE("LIKE"),
	IN("IN"),
	NOT_IN("NOT IN"),
	IS("IS"),
	IS_NOT("IS NOT"),
	CONTAINS("CONTAINS");

	private final String sql;

	ComparisonOperator(String sql) {
		this.sql = sql;
	}

	/** The SQL text of the operator. */
	public String getSql() {
		return sql;
	}

	/**
	 * The operator written as the given text.
	 * @param text operator text (=, <>, !=, >, >=, <, <=, ==)
	 * @return the operator, or null when the text is no comparison
	 */
	public static ComparisonOperator fromSymbol(String text) {
		if ("=".equals(text) || "==".equals(text)) {
			return EQUAL;
		}
		if ("<>".equals(text) || "!=".equals(text)) {
			return NOT_EQUAL;
		}
		if (">".equals(text) || "!<".equals(text)) {
			return ">".equals(text) ? BIGGER : BIGGER_EQUAL;
		}
		if (">=".equals(text)) {
			return BIGGER_EQUAL;
		}
		if ("<".equals(text)) {
			return SMALLER;
		}
		if ("<=".equals(text) || "!>".equals(text)) {
			return SMALLER_EQUAL;
		}
		return null;
	}
}
