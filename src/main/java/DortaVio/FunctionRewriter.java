/*
 * A tree rewrite rule that turns column references into subselects against one table. matches
 * accepts only ColumnRef left nodes, and refuses a SqlFunction left paired with a right column
 * spec named COUNT. rewrite builds a SELECT of the column from the table, or delegates to
 * SubqueryRewriter when the matching table column is a ColumnSpec2.
 */
package DortaVio;

final class FunctionRewriter implements TreeRewriteRule {
    private final TableRef2 database;
    private SubqueryCache subqueryCache;

    public FunctionRewriter(TableRef2 database) {
        this.database = database;
    }


    @Override
    public boolean matches(AbstractSignatureNode left, AbstractSignatureNode right) {
        // Don't rewrite COUNT(colName)
        if (left instanceof SqlFunction
                && right instanceof ColumnSpec2) {
            ColumnSpec2 function = (ColumnSpec2)right;
            if (StringUtils.namesEqual("COUNT", function.getFunctionName())) {
                return false;
            }
        }

        // Only column references match.
        return (left instanceof ColumnRef);
    }


    @Override
    public AbstractSignatureNode rewrite(AbstractSignatureNode left, AbstractSignatureNode right) {
        // When the table metadata has any parameters, the node comes back unchanged and no
        // subselect is built.
        if (database.getMetadata().getParameters().size() > 0) {
            return left;
        }


        // The cast depends on matches having accepted left as a ColumnRef.
        ColumnRef column = (ColumnRef)left;
        // When a right node is present, the table's columns are not searched and left is selected
        // as it is.
        if (right != null) {
            return new SelectBuilder()
                .select(left)
                .from(new TableRef2(database.getName())).build();
        } else {
            // Look for the column among the table's columns
            for (Column candidate : database.getMetadata().getColumns()) {
                // The first name match wins. A plain column is selected through its metadata
                // object rather than through the reference.
                if (StringUtils.namesEqual(column.getColumnName(), candidate.getColumnName())) {
                    if (candidate instanceof ColumnSpec2) {
                        // The cache is created the first time it is needed and reused by later
                        // rewrites from this rule instance.
                        if (subqueryCache == null) subqueryCache = new SubqueryCache(database);
                        return SubqueryRewriter.rewrite(left, right, subqueryCache);
                    } else {
                        return new SelectBuilder()
                            .select(candidate)
                            .from(new TableRef2(database.getName())).build();
                    }
                }

            }

            // Column not found -- just select it
            return new SelectBuilder()
                .select(left)
                .from(new TableRef2(database.getName())).build();
        }
    }

}
