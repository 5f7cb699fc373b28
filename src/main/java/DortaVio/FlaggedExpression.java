package DortaVio;

import java.util.List;

/**
 * Select expression with a distinct flag. Copies keep both the flag and the original columns.
 */
class FlaggedExpression extends SelectExpression
{
    private boolean distinct;

    public FlaggedExpression(boolean distinct, List<Segment> columns, FromClause from,
        String where, GroupByClause groupBy, boolean reduce, LimitClause bound, ExceptClause excepts)
    {
        super(columns, from, where, groupBy, reduce, bound, excepts);
        this.distinct = distinct;
    }

    /**
     * Creates a copy with the given clauses, keeping the columns and the flag.
     */
    @Override
    protected QueryExpression copyWith(FromClause from, String where, GroupByClause groupBy, boolean reduce, LimitClause bound, ExceptClause excepts)
    {
        return new FlaggedExpression(this.distinct, getColumns(), from, where, groupBy, reduce, bound, excepts);
    }

    /**
     * Returns the first column value of the current row, or the empty key when there is no row.
     */
    @Override
    protected JsonKey resolve(ResultSetWrapper reader) throws Exception
    {
        // Reads at most one row and uses only column 0, typed by that column's data type.
        return reader.read() ?
            new ColumnValue(reader.getValue(0), reader.getColumns()[0].getDataType()) : JsonKeys.NONE;
    }

    @Override
    public boolean isDistinct()
    {
        return this.distinct;
    }
}
