package DortaVio;

import java.sql.Types;

/**
 * The precision a column of a type and size reports: the number of digits of numbers, the
 * length of text of dates and times, the size of strings and binaries.
 */
public final class ColumnPrecision {
	private ColumnPrecision() {
	}

	/**
	 * @param sqlType java.sql.Types code
	 * @param size column size from the database
	 * @return precision
	 */
	public static int fromSize(int sqlType, int size) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 1;
		case Types.TINYINT:
			return 3;
		case Types.SMALLINT:
			return 5;
		case Types.INTEGER:
			return 10;
		case Types.BIGINT:
			return 19;
		case Types.REAL:
			return 7;
		case Types.FLOAT:
		case Types.DOUBLE:
			return 15;
		case Types.DATE:
			return 10;
		case Types.TIME:
			return 8;
		case Types.TIMESTAMP:
			return 23;
		default:
			return size;
		}
	}
}
