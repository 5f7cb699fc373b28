package DortaVio;

/**
 * "EXISTS (SELECT ...)": holds when the sub-query gives a row.
 */
public class ExistsExpression extends Expression {
	private final Clause query;

	public ExistsExpression(Clause query) {
		this.query = query;
	}

	/** The sub-query. */
	public Clause getQuery() {
		return query;
	}

	/** See {@link #getQuery()}. */
	public Clause getSubquery() {
		return query;
	}

	@Override
	public Object clone() {
		return new ExistsExpression((Clause) query.clone());
	}

	@Override
	public String toString() {
		return "EXISTS (" + query + ")";
	}
}
