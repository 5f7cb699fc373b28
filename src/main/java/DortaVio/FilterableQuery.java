package DortaVio;

/**
 * A Cosmos DB SELECT with joins into the arrays of its documents ("SELECT ... FROM c JOIN t IN
 * c.tags ..."): the query it was read as, with the joins ({@link JoinSpec}) as its filters and
 * the join aliases as extra sources that columns may name.
 */
public class FilterableQuery extends QueryBuilder {
	private ColumnList<JoinSpec> filters = new ColumnList<JoinSpec>();
	private ColumnList<TableName> joinSources = new ColumnList<TableName>();

	/** A query with the parts of the given one, reading from the given tables. */
	public FilterableQuery(QueryBuilder query, ColumnList<TableRef2> sources) {
		super(query.getDialect());
		copyFrom(query);
		if (getTable() == null) {
			for (TableRef2 source : sources) {
				addSource(source);
			}
		}
	}

	/** The FROM tables of a query. */
	public static ColumnList<TableRef2> sourcesOf(QueryBuilder query) {
		return query.getTables();
	}

	/** Adds a join alias that columns of the query may name. */
	public void addJoinSource(TableName source) {
		joinSources.add(source);
	}

	public ColumnList<TableName> getJoinSources() {
		return joinSources;
	}

	/** The joins of the query. */
	public ColumnList<JoinSpec> getFilters() {
		return filters;
	}

	public void setFilters(ColumnList<JoinSpec> filters) {
		this.filters = filters;
	}

	@Override
	protected void copyFrom(JoinVisitable other) {
		super.copyFrom(other);
		if (other instanceof FilterableQuery) {
			FilterableQuery o = (FilterableQuery) other;
			filters = new ColumnList<JoinSpec>(o.filters);
			joinSources = new ColumnList<TableName>(o.joinSources);
		}
	}

	/** The query as SQL, with its joins after the FROM table. */
	@Override
	public String toString() {
		String sql = super.toString();
		if (filters.isEmpty() || getTable() == null) {
			return sql;
		}
		StringBuilder joins = new StringBuilder();
		for (JoinSpec join : filters) {
			joins.append(' ').append(join.getExpression());
		}
		String from = tableSql(getTable());
		int at = sql.indexOf(from, fromKeyword(sql));
		return at < 0 ? sql : sql.substring(0, at + from.length()) + joins + sql.substring(at + from.length());
	}

	/** Where the FROM keyword of the SQL starts, or 0 if it has none. */
	private static int fromKeyword(String sql) {
		for (int i = 0; i + 6 <= sql.length(); i++) {
			if (sql.regionMatches(true, i, " FROM ", 0, 6)) {
				return i;
			}
		}
		return 0;
	}
}
