package DortaVio;

import java.util.List;

/**
 * Builds what a data source is sent for one table of a statement: the table, its resolved columns
 * and the statement's relation, and tells which conditions the source can take. A source takes
 * comparisons of the table's own columns with constants (literals, parameters, variables and lists
 * of them), joined by AND, OR and NOT.
 */
public class PushdownQueryBuilder {

	private ColumnLocator resolvedTable;
	private StatementType statementType = StatementType.UNKNOWN;
	private String tableName;
	private Relation relation;

	/** The columns of the table as the source reports them. */
	public void setResolvedTable(ColumnLocator resolvedTable) {
		this.resolvedTable = resolvedTable;
	}

	public void setStatementType(StatementType statementType) {
		this.statementType = statementType;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/** The relation (the SELECT, or the table of an UPDATE or DELETE) the conditions come from. */
	public void setRelation(Relation relation) {
		this.relation = relation;
	}

	/**
	 * Whether the source can take a condition.
	 * @param expr the condition (null for none)
	 * @param unsupported receives the parts the source cannot take (may be null)
	 * @param partial true when a part of an AND may be left to the engine: the condition is then
	 *        taken when one of its AND-ed parts is, and the others go to unsupported
	 * @return true when the condition, or with partial a part of it, can be sent
	 */
	public boolean checkExpression(AbstractSignatureNode expr, List<AbstractSignatureNode> unsupported, boolean partial)
			throws Exception {
		if (expr == null)
			return true;
		if (statementType != StatementType.SELECT && statementType != StatementType.UPDATE
				&& statementType != StatementType.DELETE) {
			if (unsupported != null)
				unsupported.add(expr);
			return false;
		}
		if (partial && expr instanceof LogicalExpr && ((LogicalExpr) expr).getOperator() == LogicalOp.And) {
			LogicalExpr and = (LogicalExpr) expr;
			boolean left = checkExpression(and.getLeft(), unsupported, true);
			boolean right = checkExpression(and.getRight(), unsupported, true);
			return left || right;
		}
		boolean sendable = isCondition(expr);
		if (!sendable && unsupported != null)
			unsupported.add(expr);
		return sendable;
	}

	private boolean isCondition(AbstractSignatureNode node) {
		if (node instanceof LogicalExpr) {
			LogicalExpr l = (LogicalExpr) node;
			return isCondition(l.getLeft()) && isCondition(l.getRight());
		}
		if (node instanceof NegatedBooleanExpression)
			return isCondition(((NegatedBooleanExpression) node).getInner());
		if (node instanceof BinaryPredicate) {
			BinaryPredicate p = (BinaryPredicate) node;
			AbstractSignatureNode left = p.getLeft();
			AbstractSignatureNode right = p.getRight();
			boolean leftColumn = isTableColumn(left);
			boolean rightColumn = isTableColumn(right);
			if (leftColumn == rightColumn)
				return false;
			if (p.getEscape() != null && !isConstant(p.getEscape()))
				return false;
			return (leftColumn || isConstant(left)) && (right == null || rightColumn || isConstant(right));
		}
		return false;
	}

	private static boolean isConstant(AbstractSignatureNode node) {
		if (node instanceof LiteralValue || node instanceof SqlParameter || node instanceof VariableRef)
			return true;
		if (node instanceof ArrayLiteral) {
			for (AbstractSignatureNode v : ((ArrayLiteral) node).getValues()) {
				if (!isConstant(v))
					return false;
			}
			return true;
		}
		return false;
	}

	/** Whether the node is a plain column of the table (named by the table, its alias or nothing). */
	private boolean isTableColumn(AbstractSignatureNode node) {
		if (!(node instanceof ColumnRef))
			return false;
		ColumnRef column = (ColumnRef) node;
		if (column.getExpression() != column && column.getExpression() != null)
			return false;
		String qualifier = column.getQualifier();
		if (qualifier != null && !StringUtils.sameName(qualifier, tableName) && !isRelationAlias(qualifier))
			return false;
		if (resolvedTable == null || resolvedTable.isEmpty())
			return true;
		return resolvedTable.hasColumn(column.getName());
	}

	private boolean isRelationAlias(String qualifier) {
		TableRef2 table = relation == null ? null : relation.getTableRef();
		if (table == null)
			return false;
		return StringUtils.sameName(qualifier, table.getAlias()) || StringUtils.sameName(qualifier, table.getName());
	}
}
