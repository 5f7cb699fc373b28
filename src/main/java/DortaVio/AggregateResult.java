package DortaVio;

/**
 * The resolved type of a function or aggregate result: the column that describes it and,
 * where the result is a known value, its range.
 */
public class AggregateResult implements CryptoParams {

    private final ColumnInfo2 column;
    private final Range range;

    public AggregateResult(ColumnInfo2 column, Range range) {
        this.column = column;
        this.range = range;
    }

    @Override
    public ColumnInfo2 getKey() {
        return this.column;
    }

    @Override
    public Range getNonce() {
        return this.range;
    }
}
