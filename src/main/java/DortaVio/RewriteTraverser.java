package DortaVio;

/**
 * Walks the table references of a query and collects what a rule makes of
 * those it applies to.
 */
public class RewriteTraverser implements NodeVisitor {

	private final ColumnList<TableRef2> result;
	private final RewriteRule rule;

	public RewriteTraverser(ColumnList<TableRef2> result, RewriteRule rule) {
		this.result = result;
		this.rule = rule;
	}

	/** The kind of a table reference. */
	public static TableKind kindOf(TableRef2 table) {
		if (table.getSubquery() != null || table.getQuery() != null)
			return TableKind.NestedQuery;
		if (table.isSimpleTable())
			return TableKind.SimpleTable;
		return TableKind.NestedJoin;
	}

	@Override
	public void visitNode(TableRef2 node) throws SqlException {
		for (TableRef2 t = node; t != null;) {
			TableKind kind = kindOf(t);
			if (rule.appliesTo(t, kind))
				result.add(rule.rewrite(t, kind));
			if (!rule.descendInto(t, kind) && kind != TableKind.SimpleTable)
				break;
			JoinItem join = t.getJoin();
			t = join == null ? null : join.getTable();
		}
	}

	@Override
	public void visitQuery(JoinVisitable query) throws SqlException {
		if (query != null && query.getTable() != null)
			visitNode(query.getTable());
	}

	@Override
	public void visitSpec(Column column) throws SqlException {
	}

	@Override
	public void visitExpression(Expression expression) throws SqlException {
	}
}
