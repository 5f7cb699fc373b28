package DortaVio;

/**
 * The EXCEPT part of a query: the query whose rows are removed from the
 * result.
 */
class ExceptClause extends SqlClause {

	private final JoinVisitable query;

	public ExceptClause(JoinVisitable query) {
		this.query = query;
	}

	public JoinVisitable getQuery() {
		return query;
	}

	@Override
	public Object clone() {
		ExceptClause copy = new ExceptClause(query);
		copy.startPosition = startPosition;
		copy.endPosition = endPosition;
		return copy;
	}
}
