package DortaVio;

/**
 * The kinds of joins between tables.
 */
public enum JoinType {
	NONE(""),
	INNER("INNER JOIN"),
	LEFT("LEFT OUTER JOIN"),
	RIGHT("RIGHT OUTER JOIN"),
	FULL("FULL OUTER JOIN"),
	CROSS("CROSS JOIN"),
	NATURAL("NATURAL JOIN"),
	COMMA(","),
	LEFT_SEMI("LEFT SEMI JOIN"),
	LEFT_ANTI("LEFT ANTI JOIN");

	private final String sql;

	JoinType(String sql) {
		this.sql = sql;
	}

	/** The SQL text of the join. */
	public String getSql() {
		return sql;
	}
}
