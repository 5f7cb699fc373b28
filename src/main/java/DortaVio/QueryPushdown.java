package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the query evaluators of a provider: it looks at the SELECT of a statement and asks,
 * part by part, what the data source runs itself: the select items ({@link #acceptsRecord}),
 * each AND-ed condition of WHERE ({@link #acceptsRow}, then {@link #acceptsPartition} for the
 * accepted ones) and the GROUP BY items ({@link #acceptsKey}). A part that is not accepted is
 * left to the engine, and the query is then run partly by the source. By default the source
 * runs nothing.
 */
public class QueryPushdown implements ClauseAnalyzer {
	/** The feature of a source that computes aggregates. */
	protected static final String aggregates = "aggregates";

	protected DbConnection connection;
	protected QueryStatement currentStatement;

	private final List<Object> unsupported = new ArrayList<Object>();
	private final List<String> supported = new ArrayList<String>();
	private final List<Object> partitionConditions = new ArrayList<Object>();
	private ClauseStatus status = ClauseStatus.Complete;

	public QueryPushdown() {
	}

	@Override
	public void setConnection(DbConnection connection) {
		this.connection = connection;
	}

	@Override
	public DbConnection getConnection() {
		return connection;
	}

	@Override
	public ClauseVisitor analyzeQuery(QueryStatement statement) throws Exception {
		currentStatement = statement;
		QueryBuilder select = statement == null ? null : statement.getSelect();
		if (select == null) {
			return analyzeDefault(statement);
		}
		return openReader(select);
	}

	@Override
	public ClauseVisitor analyzeDefault(QueryStatement statement) throws Exception {
		AnalysisResult result = new AnalysisResult(ClauseStatus.None);
		result.setStatement(statement);
		return result;
	}

	/** Looks at the parts of the SELECT and returns how much of it the source runs. */
	protected ClauseVisitor openReader(Clause stmt) {
		unsupported.clear();
		supported.clear();
		partitionConditions.clear();
		status = ClauseStatus.Complete;

		for (Column column : stmt.getColumns()) {
			// the engine computes the aggregates (the source's aggregate scripts give no rows)
			if (!acceptsRecord(column) || EngineStage.containsAggregate(column)) {
				addUnsupported(column);
			}
		}
		List<AbstractSignatureNode> conditions = new ArrayList<AbstractSignatureNode>();
		splitConditions(stmt.getWhere(), conditions);
		for (AbstractSignatureNode condition : conditions) {
			if (!acceptsRow(condition)) {
				addUnsupported(condition);
			} else if (acceptsPartition(condition)) {
				partitionConditions.add(condition);
			}
		}
		for (AbstractSignatureNode key : stmt.getGroupBy()) {
			if (!acceptsKey(key)) {
				addUnsupported(key);
			}
		}
		// the source does not run joins, HAVING, ORDER BY, DISTINCT or paging (TOP, LIMIT, OFFSET) of the engine's SQL
		if (!stmt.getJoins().isEmpty() || stmt.getHaving() != null || !stmt.getOrderBy().isEmpty()
				|| stmt.isDistinct() || stmt.getTop() >= 0 || stmt.getLimit() >= 0 || stmt.getOffset() > 0
				|| stmt.getUnion() != null) {
			setStatus(ClauseStatus.Partial);
		}
		if (!unsupported.isEmpty()) {
			setStatus(ClauseStatus.Partial);
		}

		AnalysisResult result = new AnalysisResult(status);
		result.setStatement(currentStatement);
		result.setUnsupported(new ArrayList<Object>(unsupported));
		for (String feature : supported) {
			result.getProperties().put(feature, Boolean.TRUE);
		}
		if (!partitionConditions.isEmpty()) {
			result.getProperties().put("partition", new ArrayList<Object>(partitionConditions));
		}
		return result;
	}

	/** The AND-ed conditions of a WHERE condition. */
	private static void splitConditions(AbstractSignatureNode where, List<AbstractSignatureNode> out) {
		if (where == null) {
			return;
		}
		if (where instanceof LogicalExpr && ((LogicalExpr) where).getOperator() == LogicalOp.And) {
			splitConditions(((LogicalExpr) where).getLeft(), out);
			splitConditions(((LogicalExpr) where).getRight(), out);
		} else {
			out.add(where);
		}
	}

	/** Whether the source returns the select item. */
	protected boolean acceptsRecord(Column desc) {
		return false;
	}

	/** Whether the source filters on the condition. */
	protected boolean acceptsRow(AbstractSignatureNode desc) {
		return false;
	}

	/** Whether the condition picks the partition to read: an equality of a column and a value. */
	protected boolean acceptsPartition(AbstractSignatureNode desc) {
		if (!(desc instanceof BinaryPredicate)) {
			return false;
		}
		BinaryPredicate p = (BinaryPredicate) desc;
		return p.getOperator() == ComparisonOperator.EQUAL
			&& ((p.getLeft() instanceof Column && p.getRight() instanceof LiteralValue)
				|| (p.getRight() instanceof Column && p.getLeft() instanceof LiteralValue));
	}

	/** Whether the source groups by the item: a column, when the source computes aggregates. */
	protected boolean acceptsKey(AbstractSignatureNode desc) {
		return desc instanceof Column && !(desc instanceof ColumnSpec2);
	}

	/** Records a part of the query that the engine runs. */
	protected void addUnsupported(Object item) {
		unsupported.add(item);
		setStatus(ClauseStatus.Partial);
	}

	/** Records a feature the source supports for this query. */
	protected void addSupport(String feature) {
		if (!supported.contains(feature)) {
			supported.add(feature);
		}
	}

	/** Lowers the status of the analysis (it is never raised). */
	protected void setStatus(ClauseStatus value) {
		if (value.ordinal() < status.ordinal()) {
			status = value;
		}
	}

	protected ClauseStatus getStatus() {
		return status;
	}
}
