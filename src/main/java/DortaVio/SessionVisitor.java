package DortaVio;

/**
 * Drops DISTINCT from a query over one table whose select list holds every key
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
		boolean hasKey = false;
		for (ColumnInfo2 ci : columns) {
			if (!ci.isKeyColumn())
				continue;
			hasKey = true;
			boolean found = false;
			for (Column c : select.getColumns()) {
				if (c instanceof ColumnRef && StringUtils.equalsIgnoreCase(ci.getColumnName(), c.getColumnName())) {
					found = true;
					break;
				}
			}
			if (!found)
				return;
		}
		if (hasKey)
			select.setDistinct(false);
	}

	@Override
	public void visitSpec(Column column) throws SqlException {
	}

	@Override
	public void visitExpression(Expression expression) throws SqlException {
	}
}
