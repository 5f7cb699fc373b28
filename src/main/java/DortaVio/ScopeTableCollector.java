package DortaVio;

/**
 * Collects the tables a FROM item brings into scope: the table is added to the list and its alias
 * (or its name when it has none) to the scope.
 */
class ScopeTableCollector implements NodeVisitor {

	private final ItemList<TableName> tables;
	private final ScopeContext scope;

	public ScopeTableCollector(ItemList<TableName> tables, ScopeContext scope) {
		this.tables = tables;
		this.scope = scope;
	}

	@Override
	public void visitTable(TableName table) throws SqlException {
		this.tables.add(table);
		this.scope.add(table.getAlias() != null ? table.getAlias() : table.getName());
	}

	@Override
	public void visitNode(TableRef2 node) throws SqlException {
		visitTable(node);
	}

	@Override
	public void visitQuery(JoinVisitable query) throws SqlException {
	}

	@Override
	public void visitSpec(Column column) throws SqlException {
	}

	@Override
	public void visitExpression(Expression expression) throws SqlException {
	}
}
