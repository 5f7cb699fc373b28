package DortaVio;

/**
 * Drops DISTINCT from a query over one table whose select list holds a key
 * column of the table: its rows are distinct already.
 */
class SessionVisitor implements NodeVisitor {

	private final JoinContext context;

	public SessionVisitor(JoinContext context) {
		this.context = context;
	}

	@Override
	public void visitNode(TableRef2 node) throws SqlException {
	}

	@Override
	public void visitQuery(JoinVisitable query) throws SqlException {
		if (!(query instanceof Clause))
			return;
		Clause select = (Clause) query;
		if (!select.isDistinct() || select.getTable() == null || (select.getJoins() != null && !select.getJoins().isEmpty())
				|| (select.getGroupBy() != null && !select.getGroupBy().isEmpty()))
			return;
		TableRef2 table = select.getTable();
		ColumnInfo2[] columns;
		try {
			columns = context.getColumns(table.getCatalog(), table.getSchema(), table.getName());
		} catch (Exception e) {
			throw new SqlException("SqlException", StringUtils.getMessage(e), e);
		}
		if (columns == null)
			return;
		for (Column c : select.getColumns()) {
			if (!(c instanceof ColumnRef))
				continue;
			for (ColumnInfo2 ci : columns) {
				if (ci.isKeyColumn() && StringUtils.equalsIgnoreCase(ci.getColumnName(), c.getColumnName())) {
					select.setDistinct(false);
					return;
				}
			}
		}
	}

	@Override
	public void visitSpec(Column column) throws SqlException {
	}

	@Override
	public void visitExpression(Expression expression) throws SqlException {
	}
}
