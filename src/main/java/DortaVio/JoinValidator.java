package DortaVio;

import java.util.List;

/**
 * Checks the inner joins of a query: each needs an ON condition made of
 * equalities between columns (combined with AND).
 */
class JoinValidator extends ChainedAction {

	public JoinValidator(ChainedAction parent, List<Exception> errors) {
		super(parent, errors);
	}

	/** Checks the query (and the queries of its UNION) and collects the errors. */
	public void validate(Clause query, JoinContext context) {
		applyAll(query, context);
	}

	@Override
	public void visitResult(JoinVisitable node, JoinContext context) throws Exception {
		if (!(node instanceof Clause))
			return;
		Clause query = (Clause) node;
		if (query.getJoins() != null) {
			for (JoinItem join : query.getJoins()) {
				if (join.getType() != JoinType.INNER)
					continue;
				if (join.getCondition() == null)
					throw new SqlException("SqlException", "INNER JOIN of table '" + join.getTable().getName()
							+ "' requires an ON condition.");
				if (!isEquiCondition(join.getCondition()))
					throw new SqlException("SqlException", "INNER JOIN of table '" + join.getTable().getName()
							+ "' supports only equalities combined with AND.");
			}
		}
		if (query.getUnion() != null)
			visitResult(query.getUnion(), context);
	}

	private static boolean isEquiCondition(AbstractSignatureNode e) {
		if (e instanceof LogicalExpr) {
			LogicalExpr l = (LogicalExpr) e;
			return l.getOperator() == LogicalOp.And && isEquiCondition(l.getLeft()) && isEquiCondition(l.getRight());
		}
		return e instanceof BinaryPredicate && ((BinaryPredicate) e).getOperator() == ComparisonOperator.EQUAL;
	}
}
