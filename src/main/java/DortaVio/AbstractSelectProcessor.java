package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Query processor that rewrites a SELECT statement into one statement per value
 * matched for the mapped columns of the selected table.
 *
 */

public abstract class AbstractSelectProcessor implements QueryRewriter {
    /**
     * Keys are matched against the lowercased table name, so prepare() must store them in lower
     * case. Each value lists the candidate columns in the order they are tried.
     */
    protected Hashtable<String, String[]> columnMap = new Hashtable<String, String[]>();
    protected Hashtable<String, FilterClause> typeMap = new Hashtable<String, FilterClause>();
    protected DbConnection context;
    protected String selectName;
    /**
     * Zero or below means no limit. A positive value goes both to the value search and to each
     * QueryTransformer.
     */
    protected int maxCount = -1;
    /**
     * Filled and emptied within one rewrite call. Together with context and selectName this is
     * per-call state, so one instance handles one rewrite at a time.
     */
    private ArrayList<QueryStatement> results = new ArrayList<QueryStatement>();

    /**
     * Called on every rewrite after selectName is set. It must refill columnMap and typeMap,
     * because both are cleared when each rewrite ends.
     */
    public abstract void prepare();

    /**
     * Rewrites query statement into a number of statements.
     *
     * @param connection database context.
     * @param statement  statement to rewrite
     * @return rewritten statements, or null if the statement has not been rewritten
     * @throws SqlException if error occurs during rewrite
     */
    @Override
    public QueryStatement[] rewrite(Connection2 connection, QueryStatement statement) throws SqlException {
        // null means "not rewritten". The same is returned for non-SELECT statements and when no
        // value matched.
        if (connection.isRewriteDisabled())
            return null;
        this.context = connection;
        ParsedStatement astQuery = statement.getQuery();
        QueryStatement[] ret = null;

        if (astQuery.getType() == StatementType.SELECT) {
            selectName = astQuery.getStatement().getTableName().toLowerCase();

            // The transformed clone is not kept; collectMatches reads the query from the statement
            // argument.
            runSubQuery((ParsedStatement) astQuery.clone());

            prepare();

            try {
                collectMatches(statement);

                if (results.size() > 0) {
                    ret = results.toArray(new QueryStatement[0]);
                }
            } finally {
                // Clearing in finally keeps a failed rewrite from leaking matches or mappings into
                // the next call.
                results.clear();
                // Clean up the table column mapping
                columnMap.clear();
                typeMap.clear();
            }
        }

        return ret;
    }

    /**
     * Collects all selectable items that match column mapping.
     *
     * @param q original query
     * @throws SqlException if error occurs
     */
    private void collectMatches(QueryStatement q) throws SqlException {
        ParsedStatement astQuery = q.getQuery();

        // Check whether selectName has been mapped to columns
        if (hasMapping(selectName)) {
            // Get the main select's items
            Expression xIn = astQuery.getSelect().getWhere();
            // A SELECT without a WHERE clause has nothing to match and yields no rewrite.
            if (xIn != null) {
                // Loop the columns for the match
                for (String colName : columnMap.get(selectName)) {
                    ArrayList<String> vFid = new ArrayList<String>();
                    if (maxCount > 0) {
                        ColumnCatalog.findValuesLimited(xIn, vFid, colName, maxCount);
                    } else {
                        ColumnCatalog.findValues(xIn, vFid, colName);
                    }
                    if (vFid.size() > 0) {
                        for (String val : vFid) {
                            try {
                                QueryTransformer sq = new QueryTransformer(colName, val, maxCount);
                                ParsedStatement clone = (ParsedStatement) astQuery.clone();
                                sq.apply(clone);
                                results.add(new QueryStatement(clone, 1));
                            } catch (Exception ex) {
                                // Any failure while building a statement aborts the whole rewrite,
                                // and the finally in rewrite discards the statements already
                                // built.
                                throw new SqlException("", StringUtils.getErrorMessage(ex));
                            }
                        }
                        // Only the first column that yields any values is used. Example: three
                        // values found for the first column give three statements, and later
                        // columns are never searched.
                        break;
                    }
                }
            }
        }
    }

    private boolean hasMapping(String selTableName) {
        return columnMap.containsKey(selTableName);
    }

    /**
     * Applies the type map to a copy of the query.
     *
     * @param query select source
     * @throws SqlException if error occurs during query analysis
     */
    private void runSubQuery(ParsedStatement query) throws SqlException {
        QueryTransformer transformer = new QueryTransformer(typeMap);
        try {
            transformer.apply(query);
        } catch (Exception ex) {
            throw new SqlException("", StringUtils.getErrorMessage(ex));
        }
    }
}
