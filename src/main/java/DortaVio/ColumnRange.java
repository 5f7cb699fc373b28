package DortaVio;

/**
 * An argument of an aggregate as its type is resolved: the column it reads,
 * or the constant range it stands for.
 */
public class ColumnRange implements CryptoParams {

	private final ColumnInfo2 column;
	private final Range range;

	public ColumnRange(ColumnInfo2 column, Range range) {
		this.column = column;
		this.range = range;
	}

	/** The column, or null for a constant. */
	@Override
	public ColumnInfo2 getKey() {
		return column;
	}

	/** The constant range, or null for a column. */
	@Override
	public Range getNonce() {
		return range;
	}
}
