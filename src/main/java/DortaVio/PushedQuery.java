package DortaVio;

/**
 * A statement sent to a data source or a cache database: a parsed statement, with its text, tree
 * and kind.
 */
public class PushedQuery extends ParsedStatement {

	/** A statement of the given kind, with its text and tree (the tree may be null for raw text). */
	public PushedQuery(String sql, JoinVisitable statement, StatementType type) {
		super(sql, statement, type);
	}

	/** The statement of a tree: its text is the tree's. */
	public PushedQuery(JoinVisitable statement) {
		super(statement);
	}

	/** The query of the statement, or null when it is not a query. */
	public Clause getClause() {
		return getStatement() instanceof Clause ? (Clause) getStatement() : null;
	}

	/**
	 * Reads a statement.
	 * @param sql statement text
	 * @return the statement
	 * @throws SqlException on a syntax error
	 */
	public static PushedQuery parse(String sql) throws SqlException {
		ParsedStatement parsed = ParsedStatement.parse(sql);
		return new PushedQuery(parsed.getSql(), parsed.getStatement(), parsed.getType());
	}
}
