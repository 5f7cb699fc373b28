package DortaVio;

import java.util.List;

/**
 * Checks the select items of a query for aggregates used wrongly: COUNT
 * with DISTINCT takes exactly one expression, and aggregates do not nest.
 */
class ErrorCheckVisitor implements NodeVisitor {

	private final ChainedAction owner;
	private final List<Exception> errors;
	private final JoinContext context;

	public ErrorCheckVisitor(ChainedAction owner, List<Exception> errors, JoinContext context) {
		this.owner = owner;
		this.errors = errors;
		this.context = context;
	}

	@Override
	public void visitNode(TableRef2 node) throws SqlException {
	}

	@Override
	public void visitQuery(JoinVisitable query) throws SqlException {
		if (query == null)
			return;
		for (Column c : query.getColumns())
			visitSpec(c);
	}

	@Override
	public void visitSpec(Column column) throws SqlException {
		if (!(column instanceof ColumnSpec2))
			return;
		ColumnSpec2 f = (ColumnSpec2) column;
		List<AbstractSignatureNode> params = f.getParameters();
		if ("COUNT".equalsIgnoreCase(f.getName()) && params != null && params.size() == 1
				&& params.get(0) instanceof ColumnSpec2
				&& "DISTINCT".equalsIgnoreCase(((ColumnSpec2) params.get(0)).getName())) {
			List<AbstractSignatureNode> inner = ((ColumnSpec2) params.get(0)).getParameters();
			if (inner == null || inner.size() != 1)
				report(new SqlException("SqlException", "COUNT(DISTINCT ...) takes exactly one expression."));
		}
		if (isAggregate(f.getName()) && params != null) {
			for (AbstractSignatureNode p : params) {
				if (p instanceof ColumnSpec2 && isAggregate(((ColumnSpec2) p).getName()))
					report(new SqlException("SqlException", "Aggregate functions cannot be nested: "
							+ f.getName() + "(" + ((ColumnSpec2) p).getName() + "(...))."));
			}
		}
	}

	@Override
	public void visitExpression(Expression expression) throws SqlException {
	}

	private void report(SqlException e) throws SqlException {
		if (errors == null)
			throw e;
		errors.add(e);
	}

	private static boolean isAggregate(String name) {
		return name != null && (name.equalsIgnoreCase("COUNT") || name.equalsIgnoreCase("SUM")
				|| name.equalsIgnoreCase("AVG") || name.equalsIgnoreCase("MIN") || name.equalsIgnoreCase("MAX"));
	}
}
