package DortaVio;

/**
 * Checks that the columns of a join condition name tables of the join: the
 * tables before it or the tables it joins.
 */
public class ScopeHelper implements NodeVisitor {

	private final ItemList<TableName> left;
	private final ItemList<TableName> right;

	public ScopeHelper(ItemList<TableName> left, ItemList<TableName> right) {
		this.left = left;
		this.right = right;
	}

	/** Checks that a table of the FROM clause is named. */
	public static void prepare(TableName table) throws SqlException {
		if (table != null && table.getName() == null && table.getAlias() == null)
			throw SqlErrors.create(SqlQueryChecker.CHECKER_NAME, "Table name expected.", new Object[0]);
	}

	@Override
	public void visitNode(TableRef2 node) throws SqlException {
	}

	@Override
	public void visitQuery(JoinVisitable query) throws SqlException {
	}

	@Override
	public void visitSpec(Column column) throws SqlException {
		if (column == null || column.getTable() == null)
			return;
		String alias = column.getTable().getAlias() != null ? column.getTable().getAlias() : column.getTable().getName();
		if (!SqlQueryChecker.isKnownTable(alias, left) && !SqlQueryChecker.isKnownTable(alias, right))
			throw SqlErrors.create(SqlQueryChecker.CHECKER_NAME, "No table found with the alias '{0}'.",
					new Object[] { alias });
	}

	@Override
	public void visitExpression(Expression expression) throws SqlException {
		for (AbstractSignatureNode child : expression.children()) {
			if (child instanceof Column)
				visitSpec((Column) child);
			else if (child instanceof Expression)
				visitExpression((Expression) child);
		}
	}
}
