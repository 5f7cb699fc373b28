package DortaVio;

/**
 * Interface for an object that provides column metadata.
 */
public interface ColumnSource {
	/**
	 * Return an array of columns having metadata
	 * @return column metadata
	 */
	ColumnInfo2[] getColumns();
}
