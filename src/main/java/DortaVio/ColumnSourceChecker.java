/*
 * Checks that column references in a query can be traced to a column of a source table, and throws
 * "Unknown column" when one cannot. visitJoin fills the shared columnSet from the query's FROM
 * tables by running each table ref through two RewriteTraversers, so it must run before
 * visitColumn looks references up. checkQuery and checkNode walk a node's children and descend
 * through both sides of joins. Expressions and table refs pass without checks.
 */
package DortaVio;

final class ColumnSourceChecker implements QueryVisitor {
	/**
	 * Handed to both traversers and read by visitColumn; cleared at the start of each visitJoin.
	 */
	private final ColumnList<TableRef2> columnSet = new ColumnList<TableRef2>();
	private final RewriteTraverser aliasChecker = new RewriteTraverser(columnSet, new AliasRewriter());
	private final RewriteTraverser tableChecker = new RewriteTraverser(columnSet, new PassThroughRewriter());

	public ColumnSourceChecker() throws Exception {}

	@Override
	public void visitTableRef(TableRef2 selectNode) throws SqlException {}

	@Override
	public void visitJoin(JoinVisitable joinNode) throws SqlException {
		if (joinNode instanceof QueryBuilder) {
			ColumnList sources = ((QueryBuilder)joinNode).getFromTables();
			// Cleared first so tables from a previously visited query cannot satisfy this query's
			// columns.
			columnSet.clear();
			for (TableRef2 tableRef : (ColumnList<TableRef2>)sources) {
				try {
					// For each table ref, the alias rule runs before the pass-through rule.
					tableRef.accept(aliasChecker);
					tableRef.accept(tableChecker);
				} catch (Exception ex) {
					// Any failure is rethrown as a SqlException that carries the stack trace text.
					throw new SqlException("SqlColumnSourceChecker", StringUtils.stackTraceOf(ex));
				}
			}
		}
	}

	public void checkQuery(ColumnSpec2 item) throws SqlException {
		for (AbstractSignatureNode child : item.children()) {
			checkNode(child);
		}
	}

	public void checkNode(AbstractSignatureNode node) throws SqlException {
		if (node instanceof Column) {
			visitColumn((Column)node);
		} else if (node instanceof Expression) {
			visitExpression((Expression)node);
		} else if (node instanceof JoinNode) {
			JoinNode join = (JoinNode)node;
			checkNode(join.getLeft());
			checkNode(join.getRight());
		}
	}

	@Override
	public void visitColumn(Column item) throws SqlException {
		// A nested column spec is not looked up itself; its children are checked instead.
		if (item instanceof ColumnSpec2) {
			checkQuery((ColumnSpec2)item);
			return;
		}

		// Functions, and anything other than a ColumnRef, pass without a lookup.
		if (item instanceof SqlFunction) return;
		if (!(item instanceof ColumnRef)) return;

		ColumnRef ref = (ColumnRef)item;
		ColumnList<TableRef2> columnList = new ColumnList<TableRef2>();
		// With a qualifier, only table refs whose alias matches it through
		// StringUtils.equalsIgnoreCase are searched; without one, the whole collected set is
		// searched.
		if (ref.getTableQualifier() != null) {
			TableRefCollector.collect(columnSet, columnList, new SourceNameMatcher(ref.getTableQualifier().getName()));
		} else {
			columnList = columnSet;
		}

		ColumnList<Column> sourceSet = new ColumnList<Column>();
		for (TableRef2 column : columnList) {
			// A root table ref ends the check without error, even though no earlier table matched.
			if (column.isRoot()) return;

			// Only simple tables have source columns to search; other kinds are skipped.
			if (!column.isSimpleTable()) continue;

			TableData table = column.getSource();
			TableRefCollector.collect(table.getSourceColumns(), sourceSet, new ColumnNameMatcher(ref.getSourceColumn()));
			// Stops at the first table with a matching column; for example, a reference found in
			// the second of three tables never consults the third.
			if (sourceSet.size() > 0) break;
		}

		// Also reached when the qualifier matched no table ref, because the loop then never runs.
		if (0 == sourceSet.size()) throw SqlErrors.error(null, "Unknown column '{0}'.", new Object[] { ref.getName() });
	}

	@Override
	public void visitExpression(Expression item) throws SqlException {}

	/**
	 * Scores 0 for a column whose name matches the target through StringUtils.equalsIgnoreCase,
	 * and for any SqlFunction whatever its name; null and other columns score -1.
	 */
	final class ColumnNameMatcher<T extends Column> implements NodeMatcher<T> {
		private final String name;

		public ColumnNameMatcher(String targetName) {
			name = targetName;
		}

		@Override
		public int score(T column) {
    		if (null == column) return -1;

    		if (StringUtils.equalsIgnoreCase(name, column.getName())) return 0;
    		if (column instanceof SqlFunction) return 0;

    		return -1;
    	}
    }

	/**
	 * Scores 0 for a table ref whose alias matches the qualifier through
	 * StringUtils.equalsIgnoreCase, and -1 otherwise or for null.
	 */
	class SourceNameMatcher<T extends TableRef2> implements NodeMatcher<T> {
    	private final String name;

    	public SourceNameMatcher(String targetName) {
    		name = targetName;
    	}

    	@Override
    	public int score(T tableRef) {
    		if (null == tableRef) return -1;
    		if (StringUtils.equalsIgnoreCase(name, tableRef.getAlias())) return 0;
    		return -1;
    	}
    }

	/**
	 * Copies each simple table as a new TableRef2 that keeps only its name and alias, with the
	 * first two constructor arguments null; traversal descends only into nested joins.
	 */
	class PassThroughRewriter implements RewriteRule {
    	@Override
    	public TableRef2 rewrite(TableRef2 source, TableKind kind) {
    		return new TableRef2(null, null, source.getName(), source.getAlias());
    	}

    	@Override
    	public boolean appliesTo(TableRef2 tableRef, TableKind kind) {
    		return TableKind.SimpleTable == kind;
    	}

    	@Override
    	public boolean descendInto(TableRef2 tableRef, TableKind kind) {
    		return (kind == TableKind.NestedJoin) ? true : false;
    	}
    }

	class AliasRewriter implements RewriteRule {
    	@Override
    	public TableRef2 rewrite(TableRef2 source, TableKind kind) {
    		// A nested ref climbs its parents while they are nested and takes the source of the
    		// first simple-table parent; if no such parent is found, it keeps its own source,
    		// always with its own alias.
    		if (source.isNested()) {
    			TableRef2 parent;
    			for (parent = source.getParent(); parent != null; parent = parent.getParent()) {
    				if (parent.isSimpleTable()) {
    					return new TableRef2(parent.getSource(), source.getAlias());
    				}

    				if (!parent.isNested()) break;
    			}
    		}

    		return new TableRef2(source.getSource(), source.getAlias());
    	}

    	@Override
    	public boolean appliesTo(TableRef2 tableRef, TableKind kind) {
    		if (TableKind.NestedQuery == kind) return true;
    		// Each parent is tested for being a simple table before the nested and optional tests,
    		// so a simple-table parent qualifies even when optional; a non-nested or optional
    		// parent that is not simple ends the search with false.
    		if (TableKind.NestedJoin == kind) {
    			TableRef2 parent = tableRef.getParent();
    			while (null != parent) {
    				if (parent.isSimpleTable()) return true;
    				if (!parent.isNested()) break;
    				if (parent.isOptional()) break;
    				parent = parent.getParent();
    			}

    			return false;
    		}

    		return false;
    	}

    	@Override
    	public boolean descendInto(TableRef2 tableRef, TableKind kind) {
    		return (kind == TableKind.NestedJoin) ? true : false;
    	}
    }
}
