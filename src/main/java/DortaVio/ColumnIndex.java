package DortaVio;

/**
 * The position of a column of a result by its name.
 */
public class ColumnIndex {
	private final String columnName;
	private final int position;

	public ColumnIndex(String columnName, int position) {
		this.columnName = columnName;
		this.position = position;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getPosition() {
		return position;
	}
}
