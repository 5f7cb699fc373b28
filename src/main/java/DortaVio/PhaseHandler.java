package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The planning phase of a statement: it reads the query and keeps what the
 * stages of its pipeline need when they open (the filters, the tables and
 * their columns, the paging settings), as their push-down context.
 */
public class PhaseHandler implements ExecutableStatement.Handler<ConnectionContext>, PushdownContext {

	private final ConnectionContext connection;
	private Clause query;
	private QueryContext queryContext;
	private FilterSpec filter;
	private Object features;
	private final List<Condition> filters = new ArrayList<Condition>();
	private final List<Condition> rightFilters = new ArrayList<Condition>();
	private final List<Condition> groupFilters = new ArrayList<Condition>();
	private int outputCount = 0;
	private int limit = -1;
	private int offset = -1;
	private final PageConfig settings = new PageConfig(PageConfig.DEFAULT.getPageSize(), 0);
	private final Map<TableRef2, String> appliedFilters = new HashMap<TableRef2, String>();
	private final Map<String, Object[]> tables = new HashMap<String, Object[]>();
	private ParameterList parameters;
	private EvalContext evalContext;

	public PhaseHandler(ConnectionContext connection) {
		this.connection = connection;
	}

	/** Reads the query of the statement. */
	@Override
	public void handle(ExecutableStatement<ConnectionContext> statement) throws Exception {
		this.query = statement.getClause();
		if (query != null) {
			limit = query.getLimit();
			offset = query.getOffset();
		}
	}

	/** This handler is the push-down context of the statement. */
	public PushdownContext getPushdownContext() {
		return this;
	}

	public Clause getQuery() {
		return query;
	}

	public ConnectionContext getConnection() {
		return connection;
	}

	@Override
	public void configure(QueryContext context, FilterSpec filter) throws Exception {
		this.queryContext = context;
		this.filter = filter;
		if (context instanceof EvalContext)
			this.evalContext = (EvalContext) context;
	}

	@Override
	public void setFeatures(Object features) {
		this.features = features;
	}

	public Object getFeatures() {
		return features;
	}

	/** Takes in the parameters of the statement. */
	public void setParameters(ColumnList2 values) {
		ParameterList list = new ParameterList();
		if (values != null)
			for (Object p : values)
				if (p instanceof Param)
					list.add((Param) p);
				else
					list.add((ColumnDefinition) p);
		setParameters(list);
	}

	public void setParameters(ParameterList parameters) {
		this.parameters = parameters;
	}

	@Override
	public ParameterList getStatementParameters() {
		return parameters;
	}

	@Override
	public EvalContext getEvalContext() {
		if (evalContext == null)
			evalContext = new EvalContext(connection instanceof Connection2 ? (Connection2) connection : null, null,
					null, null);
		return evalContext;
	}

	@Override
	public DbConnection getSession() {
		return connection instanceof DbConnection ? (DbConnection) connection : null;
	}

	@Override
	public PageConfig getSettings() {
		return settings;
	}

	@Override
	public void setLimits(int limit, int offset) {
		this.limit = limit;
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	@Override
	public List<Condition> getFilters() {
		return filters;
	}

	public void setOutputCount(int count) {
		this.outputCount = count;
	}

	@Override
	public int getOutputCount() {
		return outputCount;
	}

	@Override
	public List<Condition> getRightFilters() {
		return rightFilters;
	}

	@Override
	public List<Condition> getGroupFilters() {
		return groupFilters;
	}

	@Override
	public ScanBuffer createBuffer(TableRef2 table, int width) {
		return new ScanBuffer(table, width);
	}

	/** Adds the filter to those of the table (ANDed). */
	@Override
	public void applyFilter(TableRef2 table, String condition) {
		String old = appliedFilters.get(table);
		appliedFilters.put(table, old == null ? condition : "(" + old + ") AND (" + condition + ")");
	}

	/** The filter added to the query of a table, or null. */
	public String getAppliedFilter(TableRef2 table) {
		return appliedFilters.get(table);
	}

	@Override
	public LookupSource getLookupSource() {
		return null;
	}

	/**
	 * The query pushed for a table: the table's own query when it has one; else the
	 * rows of the table (the engine evaluates the statement over them), with the
	 * conditions of WHERE the source accepted when the statement reads one table.
	 */
	@Override
	public PushedQuery[] getPushedQueries(boolean semiJoin, TableRef2 table, DateRangeContext connection)
			throws Exception {
		if (table != null && table.getQuery() != null)
			return new PushedQuery[] { new PushedQuery(table.getQuery()) };
		if (table == null || query == null)
			return new PushedQuery[] { new PushedQuery(query) };
		// the calls the source runs itself (the connection's function resolver extension takes them: Cosmos DB UDFs;
		// the functions of the dialect that the engine has not) are sent with the columns of the table, under the
		// names the engine reads their values by
		List<String> calls = new ArrayList<String>();
		Object resolver = connection == null ? null : connection.getExtension(FunctionResolver.class);
		if (resolver instanceof FunctionResolver && query.getJoins().isEmpty()) {
			List<AbstractSignatureNode> nodes = new ArrayList<AbstractSignatureNode>(query.getColumns());
			nodes.add(query.getWhere());
			for (OrderItem item : query.getOrderBy())
				nodes.add(item.getExpression());
			sourceCalls(nodes, (FunctionResolver) resolver, connection.getFunctionResolverFor(null), table, calls);
		}
		StringBuilder sql = new StringBuilder(calls.isEmpty() ? "SELECT * FROM " : "SELECT ");
		if (!calls.isEmpty()) {
			for (ColumnInfo2 c : connection.listColumns(table.getCatalog(), table.getSchema(), table.getName()))
				sql.append('[').append(c.getName()).append("], ");
			for (String call : calls)
				sql.append(call).append(" AS ").append(StringUtils.toAliasName(call)).append(", ");
			sql.setLength(sql.length() - 2);
			sql.append(" FROM ");
		}
		sql.append(ExpressionFormatter.getInstance().formatTable(table));
		if (table.getAlias() != null && !table.getAlias().equalsIgnoreCase(table.getName()))
			sql.append(" AS ").append(table.getAlias());
		String where = pushedWhere();
		if (where != null)
			sql.append(" WHERE ").append(where);
		return new PushedQuery[] { PushedQuery.parse(sql.toString()) };
	}

	private static void sourceCalls(List<? extends AbstractSignatureNode> nodes, FunctionResolver resolver, FunctionResolver registry, TableRef2 table, List<String> out) {
		for (AbstractSignatureNode node : nodes) {
			ColumnSpec2 call = node instanceof ColumnSpec2 && ((ColumnSpec2) node).isFunction() ? (ColumnSpec2) node : null;
			if (call != null && (resolver.matches(table, call) || (registry instanceof FunctionRegistry && MacroFunction.lookup(call.getFunctionName()) == null
					&& !(((FunctionRegistry) registry).lookup(call.getFunctionName(), call.getArguments().size(), null) instanceof UnknownFunction)))) {
				if (!out.contains(node.toString()))
					out.add(node.toString());
			} else if (node instanceof Column)
				sourceCalls(((Column) node).children(), resolver, registry, table, out);
			else if (node instanceof NegatedBooleanExpression)
				sourceCalls(java.util.Collections.singletonList(((NegatedBooleanExpression) node).getInner()), resolver, registry, table, out);
			else if (node instanceof Expression)
				sourceCalls(((Expression) node).children(), resolver, registry, table, out);
		}
	}

	/**
	 * The AND-ed conditions of WHERE that the source runs: those the analysis of a partly
	 * pushed single-table statement did not leave to the engine (none for joins,
	 * subqueries or a statement the engine runs entirely).
	 */
	private String pushedWhere() {
		if (!(features instanceof Decomposer) || ((Decomposer) features).isFull() || !query.getJoins().isEmpty())
			return null;
		List<Object> unsupported = ((Decomposer) features).getUnsupported();
		List<AbstractSignatureNode> parts = new ArrayList<AbstractSignatureNode>();
		splitAnd(query.getWhere(), parts);
		StringBuilder where = new StringBuilder();
		for (AbstractSignatureNode part : parts) {
			boolean left = false;
			for (Object u : unsupported)
				left |= u == part;
			if (left || hasSubquery(part))
				continue;
			if (where.length() > 0)
				where.append(" AND ");
			where.append('(').append(part).append(')');
		}
		return where.length() == 0 ? null : where.toString();
	}

	private static void splitAnd(AbstractSignatureNode node, List<AbstractSignatureNode> out) {
		if (node == null)
			return;
		if (node instanceof LogicalExpr && ((LogicalExpr) node).getOperator() == LogicalOp.And) {
			splitAnd(((LogicalExpr) node).getLeft(), out);
			splitAnd(((LogicalExpr) node).getRight(), out);
		} else {
			out.add(node);
		}
	}

	private static boolean hasSubquery(AbstractSignatureNode node) {
		if (node instanceof RowExpression || node instanceof SqlSubquery || node instanceof ExistsExpression)
			return true;
		if (node instanceof BinaryPredicate)
			return hasSubquery(((BinaryPredicate) node).getLeft()) || hasSubquery(((BinaryPredicate) node).getRight());
		if (node instanceof LogicalExpr)
			return hasSubquery(((LogicalExpr) node).getLeft()) || hasSubquery(((LogicalExpr) node).getRight());
		if (node instanceof NegatedBooleanExpression)
			return hasSubquery(((NegatedBooleanExpression) node).getInner());
		if (node instanceof ColumnSpec2)
			for (AbstractSignatureNode a : ((ColumnSpec2) node).getArguments())
				if (hasSubquery(a))
					return true;
		return false;
	}

	/** True when the filter of the statement is false for every row. */
	@Override
	public boolean isEmptyResultExpected(TableRef2 table) {
		return filter != null && "1=0".equals(String.valueOf(filter.getCondition()).replace(" ", ""));
	}

	@Override
	public ParameterList getParameters(TableRef2 table) {
		return parameters;
	}

	@Override
	public boolean isProxyBuild(TableRef2 table) {
		return false;
	}

	@Override
	public void registerTable(boolean qualified, boolean aliased, String key, Hashtable columnsByName,
			ColumnInfo2[] columns, int offset) {
		tables.put(key, new Object[] { columnsByName, columns, Integer.valueOf(offset) });
	}

	/** The columns registered for a table key, or null. */
	public ColumnInfo2[] getTableColumns(String key) {
		Object[] t = tables.get(key);
		return t == null ? null : (ColumnInfo2[]) t[1];
	}

	/** The position of the first column of a table in the joined row, -1 if unknown. */
	public int getTableOffset(String key) {
		Object[] t = tables.get(key);
		return t == null ? -1 : ((Integer) t[2]).intValue();
	}

	public QueryContext getQueryContext() {
		return queryContext;
	}
}
