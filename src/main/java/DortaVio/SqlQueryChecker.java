/*
 * Checks that table-qualified column references in a query name a known table, and walks join
 * chains so that each join condition is checked against the tables joined so far. A qualified
 * column must match an entry of aliasTables by alias or name, or an SqlException is thrown.
 * Expressions are checked only when they are binary predicates, and only on sides that are
 * columns. Exceptions from the nested visitors are wrapped in SqlException with the checker name.
 */
package DortaVio;

final class SqlQueryChecker implements QueryVisitor {
    public static final String CHECKER_NAME = "SqlQueryChecker";
    private final ItemList<TableName> aliasTables;

    public SqlQueryChecker(final ItemList<TableName> aliasTables) {
        this.aliasTables = aliasTables;
    }

    @Override
    public void visit(TableName joinTable) throws SqlException {
        final ItemList<TableName> localJoinTables = new ItemList<TableName>();
        final ScopeTableCollector tables = new ScopeTableCollector(localJoinTables, new ScopeContext());
        // prepare runs on each table before it is visited, here and again for every table reached
        // through a join.
        ScopeHelper.prepare(joinTable);
        try {
            joinTable.accept(tables);
        } catch (Exception err) {
            throw new SqlException(CHECKER_NAME, StringUtils.errorText(err));
        }
        // joinTable is reassigned at the end of each pass, so the chain is followed link by link
        // until a table has no joins.
        while (joinTable.hasJoins()) {
            final JoinItem join = joinTable.nextJoin();
            final ItemList<TableName> nextTables = new ItemList<TableName>();
            final ScopeTableCollector innerTables = new ScopeTableCollector(nextTables, new ScopeContext());
            try {
                join.getTable().accept(innerTables);
            } catch (Exception err) {
                throw new SqlException(CHECKER_NAME, StringUtils.errorText(err));
            }
            if (join.getCondition() != null) {
                // The condition is checked against the tables gathered so far plus the newly
                // joined ones. nextTables joins localJoinTables only after the check, so later
                // conditions can refer to them.
                final ScopeHelper scopes = new ScopeHelper(localJoinTables, nextTables);
                try {
                    join.getCondition().accept(scopes);
                } catch (Exception err) {
                    throw new SqlException(CHECKER_NAME, StringUtils.errorText(err));
                }
            }
            joinTable = join.getTable();
            ScopeHelper.prepare(joinTable);
            localJoinTables.addAll(nextTables);
        }
    }

    @Override
    public void visit(ColumnMetaOptions column) throws SqlException {
    }

    @Override
    public void visit(final Column column) throws SqlException {
        // Unqualified columns are not checked.
        if (null == column.getTable()) {
            return;
        }
        final boolean validRef = isKnownTable(column.getTable().getAlias(), this.aliasTables);
        if (!validRef) {
            throw SqlErrors.create(CHECKER_NAME, "No table found with the alias '{0}'.",
                    new Object[]{column.getTable().getAlias()});
        }
    }

    @Override
    public void visit(final Expression expr) throws SqlException {
        if (expr instanceof BinaryPredicate) {
            final BinaryPredicate binexpr = (BinaryPredicate) expr;
            if (binexpr.getLeft() instanceof Column) {
                this.visit((Column) binexpr.getLeft());
            }
            if (binexpr.getRight() instanceof Column) {
                this.visit((Column) binexpr.getRight());
            }
        }
    }

    /**
     * Stops at the first entry whose alias, and then whose name, matches the pattern. An empty
     * list gives false.
     */
    public static boolean isKnownTable(final String tablePattern, final ItemList<TableName> tableNames) throws SqlException {
        boolean result = false;
        for (final TableName tableName : tableNames) {
            final boolean areEqual1 = StringUtils.matchesPattern(tablePattern, tableName.getAlias());
            if (areEqual1) {
                result = true;
                break;
            }
            final boolean areEqual2 = StringUtils.matchesPattern(tablePattern, tableName.getName());
            if (areEqual2) {
                result = true;
                break;
            }
        }
        return result;
    }
}
