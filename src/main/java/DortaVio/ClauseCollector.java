/*
 * Scans the select part of a parsed query once, in the constructor, and records the features that
 * make it more than a plain table read. The features are subselect or derived table sources,
 * joins, a WHERE that is not simple, GROUP BY columns, HAVING, ORDER BY items, LIMIT and OFFSET.
 * Each feature is filed under its ClauseType in one shared map, and getClauses exposes that map
 * directly. Status stays Partial, and the other visitor accessors return null.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * ClauseCollector examines the SQL query to compile information about the
 * clauses in the query.
 */
class ClauseCollector implements ClauseVisitor {
    private ClauseStatus status = ClauseStatus.Partial;
    /**
     * A key is present only when its clause kind was found. Where and Having map to an empty list
     * because no item is stored for them.
     */
    Hashtable<ClauseType, List<Object>> clauses = new Hashtable<ClauseType, List<Object>>();

    /**
     * Collection runs here, so the map is complete as soon as the object exists. A null statement
     * leaves it empty.
     */
    public ClauseCollector(QueryStatement statement) {
        collectClauses(statement);
    }

    @Override
    public ClauseStatus getStatus() {
        return status;
    }

    @Override
    public QueryStatement getStatement() {
        return null;
    }

    @Override
    public List<Object> getItems() {
        return null;
    }

    @Override
    public Hashtable<Object, Object> getProperties() {
        return null;
    }

    /**
     * Gets the clauses found in this SQL query.
     */
    @Override
    public Hashtable<ClauseType, List<Object>> getClauses() {
        return clauses;
    }

    /**
     * Collects the clauses of the statement's select.
     */
    private void collectClauses(QueryStatement statement) {
        if (statement == null) {
            return;
        }

        ParsedStatement pushedQuery = statement.getQuery();
        // Assumes getQuery() is non-null. Without a select, nothing is recorded.
        if (pushedQuery.getSelect() == null) {
            return;
        }

        Clause selectClause = pushedQuery.getSelect();
        // A QueryBuilder is checked over all its tables, while any other select only has its
        // single FROM source checked.
        if (selectClause instanceof QueryBuilder) {
            for (TableRef2 tableRef : ((QueryBuilder) selectClause).getTables()) {
                if (!isSelectable(tableRef)) {
                    addClause(tableRef, ClauseType.SubSelect);
                }
            }
        } else if (selectClause.getFrom() != null && !isSelectable(selectClause.getFrom())) {
            addClause(selectClause.getFrom(), ClauseType.SubSelect);
        }

        // getJoins() is iterated without a null check, so it must return a list, possibly empty.
        for (JoinItem table : selectClause.getJoins()) {
            addClause(table, ClauseType.Join);
        }

        // Only the presence of a WHERE is noted. For example, "a = 1 AND b LIKE 'x%'" records
        // nothing, while "a = 1 OR b = 2" or "a > 1" adds the Where key.
        if (selectClause.getWhere() != null && !isSimplePredicate(selectClause.getWhere())) {
            addClause(null, ClauseType.Where);
        }

        if (selectClause.getGroupBy() != null) {
            for (AbstractSignatureNode column : selectClause.getGroupBy()) {
                addClause(column, ClauseType.Grouping);
            }
        }

        // HAVING is only looked for on QueryBuilder selects.
        if (selectClause instanceof QueryBuilder && ((QueryBuilder) selectClause).getHaving() != null) {
            addClause(null, ClauseType.Having);
        }

        if (selectClause.getOrderBy() != null) {
            for (OrderItem column : selectClause.getOrderBy()) {
                addClause(column, ClauseType.OrderBy);
            }
        }

        if (selectClause.getLimitNode() != null) {
            addClause(selectClause.getLimitNode(), ClauseType.Limit);
        }
        if (selectClause.getOffsetNode() != null) {
            addClause(selectClause.getOffsetNode(), ClauseType.Offset);
        }
    }

    /**
     * Returns whether or not a table reference is valid for a select.
     */
    private boolean isSelectable(TableRef2 table) {
        // A table counts as selectable only when it is neither a subquery nor derived.
        if (table.isSubquery()) {
            return false;
        } else if (table.isDerived()) {
            return false;
        }

        return true;
    }

    /**
     * Returns whether or not a predicate is 'simple': only AND-combined
     * equality or LIKE comparisons.
     */
    private boolean isSimplePredicate(Expression predicate) {
        // Recursively walks AND trees. Any expression that is neither a LogicalExpr nor a
        // BinaryPredicate, and any operand that is not an Expression, is treated as simple.
        if (predicate instanceof LogicalExpr) {
            LogicalExpr logical = (LogicalExpr) predicate;
            if (LogicalOp.And != logical.getOperator()) {
                return false;
            }
            AbstractSignatureNode n = logical.getLeft();
            if (n instanceof Expression && !isSimplePredicate((Expression) n)) {
                return false;
            }
            n = logical.getRight();
            if (n instanceof Expression && !isSimplePredicate((Expression) n)) {
                return false;
            }
        } else if (predicate instanceof BinaryPredicate) {
            BinaryPredicate p = (BinaryPredicate) predicate;
            if (ComparisonOperator.EQUAL != p.getOperator() && ComparisonOperator.LIKE != p.getOperator()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds a clause to the map of clauses.
     */
    private void addClause(Object clause, ClauseType clauseType) {
        List<Object> clauseList;

        // The list is created even when the item is null, so the key itself marks that the clause
        // kind occurred.
        if (!clauses.containsKey(clauseType)) {
            clauseList = new ArrayList<Object>();
            clauses.put(clauseType, clauseList);
        } else {
            clauseList = clauses.get(clauseType);
        }

        if (clause != null) {
            clauseList.add(clause);
        }
    }
}
