package DortaVio;

import java.util.Vector;

/**
 * Changes the rows read from a source before they are cached: the names of the columns and the
 * values of each row, or drops a row.
 */
public interface RowFilter {
	/** The columns of the rows written, from the columns read. */
	ColumnInfo2[] filterColumns(ColumnInfo2[] columns) throws Exception;

	/**
	 * The values written for a row read.
	 * @return the values, or null to drop the row
	 */
	Object[] filterRow(ColumnInfo2[] columns, Object[] values) throws Exception;

	/**
	 * Keeps the rows whose column matches a LIKE pattern.
	 * @param rows rows
	 * @param column name of the column compared
	 * @param pattern LIKE pattern (% and _), or null for every row
	 * @param result the rows kept are added to it
	 */
	static void filter(ResultRow[] rows, String column, String pattern, Vector result) {
		for (ResultRow row : rows) {
			if (pattern == null || StringUtils.like(pattern, row.get(column))) {
				result.add(row);
			}
		}
	}
}
