package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Builds the in-memory results of the system tables of a cache database from rows given as
 * vectors of values.
 */
public final class RowSetFactory {
	/** The rows of sys_datatypes: the data types of the database. */
	public static final int ROW_TYPE = 1;

	private static final ColumnInfo2[] TYPE_COLUMNS = {
		column(1, "TYPE_NAME", Types.VARCHAR, 255),
		column(2, "DATA_TYPE", Types.INTEGER, 10),
		column(3, "PRECISION", Types.INTEGER, 10),
		column(4, "LOCAL_TYPE_NAME", Types.VARCHAR, 255),
		column(5, "CREATE_PARAMS", Types.VARCHAR, 255),
		column(6, "SQL_TYPE_NAME", Types.VARCHAR, 255),
		column(7, "NULLABLE", Types.BOOLEAN, 1),
		column(8, "CASE_SENSITIVE", Types.BOOLEAN, 1),
		column(9, "DEFAULT_PRECISION", Types.VARCHAR, 255),
		column(10, "DEFAULT_SCALE", Types.VARCHAR, 255),
	};

	private RowSetFactory() {
	}

	private static ColumnInfo2 column(int ordinal, String name, int type, int size) {
		return new ColumnInfo2(ordinal, "", "", "sys_datatypes", name, type, 0, size, ColumnPrecision.fromSize(type, size),
				0, false, true, false, true, true, false, false, null, null, null);
	}

	/**
	 * @param kind the kind of rows ({@link #ROW_TYPE})
	 * @param rows a vector of rows, each a vector of the column values
	 * @return the result
	 */
	public static ResultSetWrapper create(int kind, Vector rows) throws SqlException {
		if (kind != ROW_TYPE) {
			throw new SqlException("RealDBException", "Unknown system table kind: " + kind + ".");
		}
		List<Object[]> values = new ArrayList<Object[]>();
		for (Object row : rows) {
			values.add(((Vector) row).toArray());
		}
		return new ColumnListResultSet(TYPE_COLUMNS, values);
	}
}
