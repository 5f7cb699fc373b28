package DortaVio;

/**
 * A column whose value is computed by a query of its own (a scalar or IN
 * subquery): the query runs once, when the value is first needed, and the
 * value is kept.
 */
public abstract class ComputedDataColumn extends AbstractDataColumn {

	private final DataAccess dataAccess;
	private final String query;
	private final Condition condition;
	private final boolean literal;
	private final boolean single;
	private final QueryPlanner planner;
	private final ExecutionControl control;
	private JsonKey value;

	protected ComputedDataColumn(DataAccess dataAccess, String query, Condition condition, boolean literal,
			boolean single, QueryPlanner planner, ExecutionControl control) {
		super(null, null, query, null, query, null, condition);
		this.dataAccess = dataAccess;
		this.query = query;
		this.condition = condition;
		this.literal = literal;
		this.single = single;
		this.planner = planner;
		this.control = control;
	}

	/** A column of the same kind over the same query. */
	protected abstract AbstractDataColumn createSibling(DataAccess da, String query, Condition c,
			boolean isLiteralField, QueryPlanner planner, ExecutionControl control);

	/** True when the rows of the query fit the column. */
	protected abstract boolean accepts(DataReader reader) throws Exception;

	/** The value of the column from the rows of the query. */
	protected abstract JsonKey evaluate(DataReader reader) throws Exception;

	public boolean isLiteral() {
		return literal;
	}

	/** True when the query must give a single value. */
	public boolean isSingle() {
		return single;
	}

	public QueryPlanner getPlanner() {
		return planner;
	}

	/** The value of the column, running the query the first time. */
	public JsonKey compute() throws Exception {
		if (value != null)
			return value;
		if (control != null && control.isCancelled())
			throw new SqlException("SqlException", "The query was cancelled.");
		DataReader reader = dataAccess.open(query);
		try {
			if (!accepts(reader))
				throw new SqlException("SqlException",
						single ? "Subquery returned more than 1 value." : "Subquery returned more than 1 column.");
			value = evaluate(reader);
		} finally {
			reader.close();
		}
		return value;
	}

	@Override
	protected AbstractDataColumn createCopy() throws Exception {
		return createSibling(dataAccess, query, condition, literal, planner, control);
	}

	@Override
	public void rebind(Segment replacement) throws Exception {
		setName(replacement.columnName());
	}

	@Override
	public StringBuilder appendSql(StringBuilder sb) throws Exception {
		return sb.append('(').append(query).append(')');
	}
}
