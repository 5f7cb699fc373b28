package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * What a SELECT visitor knows of the statement it offers to a source: the table's columns, the
 * statement, its FROM table and query; it tells which parts the source can take and keeps the
 * parts it can take, by clause ({@link #getMappings()}).
 */
public class SelectPushdownContext {

	private final PushdownQueryBuilder pushdown = new PushdownQueryBuilder();
	private final List<ClauseMapping> mappings = new ArrayList<ClauseMapping>();
	private ResultColumnList columns;
	private StatementType statementType = StatementType.UNKNOWN;
	private TableRef2 source;
	private Clause clause;

	/** The columns of the FROM table as the source reports them. */
	public void setColumns(ResultColumnList columns) {
		this.columns = columns;
		pushdown.setResolvedTable(columns == null ? null : new ColumnLocator(columns.toArray()));
	}

	public ResultColumnList getColumns() {
		return columns;
	}

	public void setStatementType(StatementType statementType) {
		this.statementType = statementType;
		pushdown.setStatementType(statementType);
	}

	public StatementType getStatementType() {
		return statementType;
	}

	/** The FROM table of the statement. */
	public void setSource(TableRef2 source) {
		this.source = source;
		pushdown.setTableName(source == null ? null : source.getName());
	}

	public TableRef2 getSource() {
		return source;
	}

	/** The query the parts come from; the parts kept for an earlier query are dropped. */
	public void setClause(Clause clause) {
		this.clause = clause;
		pushdown.setRelation(clause instanceof Relation ? (Relation) clause : null);
		mappings.clear();
	}

	public Clause getClause() {
		return clause;
	}

	/**
	 * Whether the source can take a condition; the AND-ed parts it can take are kept as WHERE parts.
	 * @param node the condition
	 * @param unsupported receives the parts the source cannot take (may be null)
	 * @param partial true when the condition is taken as soon as one of its AND-ed parts is
	 */
	public boolean checkWhere(AbstractSignatureNode node, List<AbstractSignatureNode> unsupported, boolean partial)
			throws Exception {
		if (node == null) {
			return true;
		}
		List<AbstractSignatureNode> parts = new ArrayList<AbstractSignatureNode>();
		conjuncts(node, parts);
		for (AbstractSignatureNode part : parts) {
			if (pushdown.checkExpression(part, null, false)) {
				mappings.add(new ClauseMapping(ClauseType.Where, part));
			}
		}
		return pushdown.checkExpression(node, unsupported, partial);
	}

	private static void conjuncts(AbstractSignatureNode node, List<AbstractSignatureNode> parts) {
		if (node instanceof LogicalExpr && ((LogicalExpr) node).getOperator() == LogicalOp.And) {
			conjuncts(((LogicalExpr) node).getLeft(), parts);
			conjuncts(((LogicalExpr) node).getRight(), parts);
		} else {
			parts.add(node);
		}
	}

	/** Whether the source can sort by an ORDER BY item: a column of the FROM table; it is kept as an ORDER BY part. */
	public boolean checkFromItem(OrderItem item) throws Exception {
		AbstractSignatureNode e = item.getExpression();
		if (!(e instanceof Column) || !isSourceColumn((Column) e)) {
			return false;
		}
		mappings.add(new ClauseMapping(ClauseType.OrderBy, e));
		return true;
	}

	/** Whether the source can give a select item: "*" or a column of the FROM table; it is kept as a select part. */
	public boolean checkOrderItem(Column column) throws Exception {
		if (!(column instanceof SqlFunction) && !isSourceColumn(column)) {
			return false;
		}
		mappings.add(new ClauseMapping(ClauseType.SelectListItem, column));
		return true;
	}

	/** The parts of the statement the source can take, by clause, in the order they were found. */
	public List<ClauseMapping> getMappings() {
		return mappings;
	}

	/** A column qualified by nothing or the FROM table, that the table has (any name when its columns are not known). */
	private boolean isSourceColumn(Column column) throws SqlException {
		String qualifier = column.getQualifier();
		if (qualifier != null && source != null && !StringUtils.sameName(qualifier, source.getName())
				&& !StringUtils.sameName(qualifier, source.getAlias())) {
			return false;
		}
		if (columns == null || columns.getColumnCount() == 0) {
			return true;
		}
		String name = column.getSourceName();
		for (ColumnInfo2 c : columns.toArray()) {
			if (StringUtils.sameName(c.getName(), name)) {
				return true;
			}
		}
		return false;
	}
}
