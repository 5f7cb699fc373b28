package DortaVio;

/**
 * How a column of a source differs from the column of the same name in its cache table: its
 * size (1), its type (2) or its name (4).
 */
public class ColumnChange {
	public static final int SIZE = 1;
	public static final int TYPE = 2;
	public static final int NAME = 4;

	/** The column of the source. */
	public final ColumnInfo2 newColumn;
	/** The column of the cache table. */
	public final ColumnInfo2 oldColumn;
	public final int flags;

	public ColumnChange(ColumnInfo2 newColumn, ColumnInfo2 oldColumn, int flags) {
		this.newColumn = newColumn;
		this.oldColumn = oldColumn;
		this.flags = flags;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	/** Whether the columns differ at all. */
	public boolean isChanged() {
		return flags != 0;
	}
}
