package DortaVio;

import java.sql.Types;

/**
 * The sizes a connection gives the types of its columns when the source gives none.
 */
public class DefaultTypeDefaults extends DataTypeDefaults {

	static {
		// the built-in descriptors that every connection falls back on
		defaultInstance = new DefaultTypeDefaults(null);
	}

	public DefaultTypeDefaults(Connection2 connection) {
		super(connection);
	}

	/** The size of a column: its length when it has one, within the column size. */
	@Override
	public int getTypeLimit(int columnSize, int length, boolean isInsensitive) {
		if (length <= 0) {
			return columnSize;
		}
		if (columnSize <= 0) {
			return length;
		}
		return Math.min(columnSize, length);
	}

	@Override
	protected int getDefaultPrecision(int sqlType) {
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
		case Types.NUMERIC:
		case Types.DECIMAL:
			return defaultDecimalPrecision > 0 ? defaultDecimalPrecision : 38;
		default:
			return 0;
		}
	}

	@Override
	protected int getDefaultScale(int sqlType) {
		switch (sqlType) {
		case Types.NUMERIC:
		case Types.DECIMAL:
			return defaultDecimalScale > 0 ? defaultDecimalScale : 16;
		case Types.TIME:
		case Types.TIMESTAMP:
			return defaultTimestampScale > 0 ? defaultTimestampScale : 3;
		default:
			return 0;
		}
	}
}
