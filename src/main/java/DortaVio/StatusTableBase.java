package DortaVio;

import java.sql.Types;

/**
 * A version of the CDATA_SYNC_STATUS table, where REPLICATE keeps for each statement when it last
 * ran and up to when rows were copied. A version knows its columns, reads its rows and gives their
 * values by the column names of the latest version; only the latest version is created and written,
 * the older ones are read to move their rows into it.
 */
public abstract class StatusTableBase {

	/** Whether this version is the latest one. */
	public abstract boolean isActive();

	/** Whether a table of these columns is of this version. */
	public abstract boolean matchesColumns(ColumnInfo2[] columns);

	/** This version for a table of a cache database. */
	public abstract StatusTableBase createInstance(Connection2 connection, MetadataReader session, TableRef2 table,
			Context2 context);

	public abstract void dropTable() throws Exception;

	/** The row of a statement for a source and destination, or null. */
	public abstract StatusRow fetchRows(JdbcConnection connection, String source, String destination) throws Exception;

	/** The value of a column of the latest version for a row of this version. */
	public abstract Object getColumnValue(String columnName, StatusRow row) throws Exception;

	/** Creates the table; only the latest version is created. */
	public void create() throws Exception {
		throw new Exception("The status table can be created in its latest version only.");
	}

	/** Writes a row (of any version) into the table; only the latest version is written. */
	public void insertRow(StatusRow row) throws Exception {
		throw new Exception("The status table can be written in its latest version only.");
	}

	/** Replaces the row of the same statement; only the latest version is written. */
	public void updateRow(StatusRow row) throws Exception {
		throw new Exception("The status table can be written in its latest version only.");
	}

	/** Whether a table has the columns of a version, whatever their order and case. */
	protected static boolean matchesColumns(ColumnInfo2[] expected, ColumnInfo2[] actual) {
		if (actual == null || actual.length != expected.length) {
			return false;
		}
		for (ColumnInfo2 e : expected) {
			boolean found = false;
			for (ColumnInfo2 a : actual) {
				if (e.getName().equalsIgnoreCase(a.getName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/** The column names for a SELECT list: name, name... */
	protected static String columnNames(ColumnInfo2[] columns) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(IdentifierQuoter.DEFAULT.quote(columns[i].getName()));
		}
		return sb.toString();
	}

	/** Runs a query with @p parameters and gives the values of its first row, or null without rows. */
	protected static Object[] querySingleRow(MetadataReader session, String sql, ColumnList parameters) throws Exception {
		QueryRequest request = session.createRequest(new QueryStatement(ParsedStatement.parse(sql), 1));
		ResultSetWrapper result = null;
		try {
			result = session.executeQuery(request, toParams(parameters), 0);
			if (result == null || !result.next()) {
				return null;
			}
			Object[] values = new Object[result.getColumnCount()];
			for (int i = 0; i < values.length; i++) {
				values[i] = result.getObject(i);
			}
			return values;
		} finally {
			if (result != null) {
				result.close();
			}
			session.releaseRequest(request);
		}
	}

	/** Runs a statement that gives no rows, with @p parameters. */
	protected static void execute(MetadataReader session, String sql, ColumnList parameters) throws Exception {
		QueryRequest request = session.createRequest(new QueryStatement(ParsedStatement.parse(sql), 1));
		try {
			ResultSetWrapper result = session.executeQuery(request, toParams(parameters), 0);
			if (result != null) {
				result.close();
			}
		} finally {
			session.releaseRequest(request);
		}
	}

	private static ColumnList2 toParams(ColumnList parameters) {
		ColumnList2 params = new ColumnList2();
		if (parameters != null) {
			for (Object p : parameters) {
				params.add((Param) p);
			}
		}
		return params;
	}

	/** The text a statement's row is kept under: the statement without its WITH options. */
	protected static String queryText(JdbcConnection connection) {
		JdbcConnection copy = (JdbcConnection) connection.clone();
		copy.setExpressions(new ExpressionList<SqlExpr>());
		return QueryUtil.toText(QueryUtil.render(copy));
	}

	/** The position of a column of a name (any case), or -1. */
	protected static int indexOf(ColumnInfo2[] columns, String name) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The WHERE condition of the row of a statement for a source and destination, with its
	 * parameters added (@p1 the statement text, @p2 the source, @p3 the destination).
	 */
	protected static String whereStatement(String queryText, String source, String destination, ColumnList parameters) {
		parameters.add(new Param("p1", Types.VARCHAR, queryText));
		if (source == null) {
			return " WHERE Query = @p1 AND Source IS NULL AND Destination IS NULL";
		}
		parameters.add(new Param("p2", Types.VARCHAR, source));
		if (destination == null) {
			return " WHERE Query = @p1 AND Source = @p2 AND Destination IS NULL";
		}
		parameters.add(new Param("p3", Types.VARCHAR, destination));
		return " WHERE Query = @p1 AND Source = @p2 AND (Destination = @p3 OR Destination IS NULL)";
	}

	/** A column of a status table: a name, its JDBC type and size. */
	protected static ColumnInfo2 column(int ordinal, String name, int type, int size, boolean key) {
		int precision = type == Types.INTEGER ? 10 : -1;
		int scale = type == Types.INTEGER ? 0 : -1;
		return new ColumnInfo2(ordinal, "", "", "", "", name, null, type, size, precision, scale, false, false, false,
				!key, false, key, false, null, null, null);
	}
}
