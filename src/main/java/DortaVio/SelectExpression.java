package DortaVio;

import java.util.List;

/**
 * A SELECT used as an expression (a scalar subquery): its parts, and the
 * value it gives from its rows.
 */
abstract class SelectExpression implements QueryExpression {

	private final List<Segment> columns;
	private final FromClause from;
	private final String where;
	private final GroupByClause groupBy;
	private final boolean reduce;
	private final LimitClause limit;
	private final ExceptClause excepts;

	protected SelectExpression(List<Segment> columns, FromClause from, String where, GroupByClause groupBy,
			boolean reduce, LimitClause limit, ExceptClause excepts) {
		this.columns = columns;
		this.from = from;
		this.where = where;
		this.groupBy = groupBy;
		this.reduce = reduce;
		this.limit = limit;
		this.excepts = excepts;
	}

	public List<Segment> getColumns() {
		return columns;
	}

	public FromClause getFrom() {
		return from;
	}

	public String getWhere() {
		return where;
	}

	public GroupByClause getGroupBy() {
		return groupBy;
	}

	/** True when the rows are reduced to one value. */
	public boolean isReduced() {
		return reduce;
	}

	public LimitClause getLimit() {
		return limit;
	}

	public ExceptClause getExcepts() {
		return excepts;
	}

	public boolean isDistinct() {
		return false;
	}

	/** A copy with other clauses. */
	protected abstract QueryExpression copyWith(FromClause from, String where, GroupByClause groupBy, boolean reduce,
			LimitClause limit, ExceptClause excepts);

	/** The value of the expression from the rows of its query. */
	protected abstract JsonKey resolve(ResultSetWrapper reader) throws Exception;

	/** The value of the expression from the rows of its query. */
	public JsonKey evaluate(ResultSetWrapper reader) throws Exception {
		return resolve(reader);
	}
}
