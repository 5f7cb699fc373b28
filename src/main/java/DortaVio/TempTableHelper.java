package DortaVio;

import java.sql.JDBCType;
import java.sql.Statement;
import java.sql.Types;

/**
 * Table operations of a cache database used while data is copied: drop, rename, truncate and copy
 * the rows of tables, and the matching of column names.
 */
public final class TempTableHelper {
	private TempTableHelper() {
	}

	/** Drops a table. */
	public static void dropTable(MetadataReader service, TableName table) throws Exception {
		execute(service, "DROP TABLE " + qualify(service, table));
	}

	/** Renames a table; the new name keeps the catalog and schema of the table. */
	public static void renameTable(MetadataReader service, TableName from, TableName to) throws Exception {
		String sql;
		if (service instanceof AbstractDbAccess && ((AbstractDbAccess) service).getDialect() instanceof SqlServerDialect) {
			sql = "EXEC sp_rename '" + qualify(service, from).replace("'", "''") + "', '"
					+ to.getName().replace("'", "''") + "'";
		} else {
			sql = "ALTER TABLE " + qualify(service, from) + " RENAME TO " + quote(service, to.getName());
		}
		execute(service, sql);
	}

	/** Deletes all the rows of a table. */
	public static void truncateTable(MetadataReader service, TableName table) throws Exception {
		execute(service, "DELETE FROM " + qualify(service, table));
	}

	/** Copies all the rows of a table into another of the same columns. */
	public static void copyTable(MetadataReader service, TableName source, TableName dest) throws Exception {
		execute(service, "INSERT INTO " + qualify(service, dest) + " SELECT * FROM " + qualify(service, source));
	}

	/** Copies the rows of the given columns of a table into another table that has these columns. */
	public static void copyTable(MetadataReader service, TableName source, ColumnInfo2[] columns, TableName dest)
			throws Exception {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			names.append(i > 0 ? ", " : "").append(quote(service, columns[i].getName()));
		}
		execute(service, "INSERT INTO " + qualify(service, dest) + " (" + names + ") SELECT " + names + " FROM "
				+ qualify(service, source));
	}

	/**
	 * Merges the rows of the given columns of a table into another table: rows of the same key are
	 * replaced, the others added (UPSERT ... SELECT).
	 */
	public static void mergeInto(MetadataReader service, TableName source, ColumnInfo2[] columns, TableName dest)
			throws Exception {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			names.append(i > 0 ? ", " : "").append(quote(service, columns[i].getName()));
		}
		execute(service, "UPSERT INTO " + qualify(service, dest) + " (" + names + ") SELECT " + names + " FROM "
				+ qualify(service, source));
	}

	/**
	 * Creates a table of the columns, with their standard SQL types (VARCHAR(n), DECIMAL(p,s), INTEGER,
	 * TIMESTAMP...).
	 */
	public static void createTable(MetadataReader service, TableName table, ColumnInfo2[] columns) throws Exception {
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(qualify(service, table)).append(" (");
		for (int i = 0; i < columns.length; i++) {
			ColumnInfo2 column = columns[i];
			sb.append(i > 0 ? ", " : "").append(quote(service, column.getName())).append(' ')
					.append(sqlType(column));
		}
		execute(service, sb.append(")").toString());
	}

	private static String sqlType(ColumnInfo2 column) {
		int type = column.getDataType();
		String name;
		try {
			name = JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			name = JDBCType.VARCHAR.getName();
			type = Types.VARCHAR;
		}
		switch (type) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
			return column.getColumnSize() > 0 ? name + "(" + column.getColumnSize() + ")" : name;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return column.getPrecision() > 0 ? name + "(" + column.getPrecision() + "," + column.getScale() + ")" : name;
		default:
			return name;
		}
	}

	/**
	 * Whether two column names are the same.
	 * @param caseSensitive whether case counts
	 */
	public static boolean namesMatch(String a, String b, boolean caseSensitive) {
		if (a == null || b == null) {
			return a == b;
		}
		return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
	}

	/**
	 * The index of the column of the name, or -1.
	 * @param caseSensitive whether case counts
	 */
	public static int indexOfColumn(ColumnInfo2[] columns, String name, boolean caseSensitive) {
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				if (namesMatch(columns[i].getName(), name, caseSensitive)) {
					return i;
				}
			}
		}
		return -1;
	}

	private static String quote(MetadataReader service, String name) throws Exception {
		if (service instanceof AbstractDbAccess) {
			AbstractDbAccess access = (AbstractDbAccess) service;
			access.ensureConnected();
			return access.quoteIdentifier(name);
		}
		return IdentifierQuoter.DEFAULT.quote(name);
	}

	static String qualify(MetadataReader service, TableName table) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(table.getCatalog())) {
			sb.append(quote(service, table.getCatalog())).append('.');
		}
		if (!StringUtils.isNullOrEmpty(table.getSchema())) {
			sb.append(quote(service, table.getSchema())).append('.');
		}
		return sb.append(quote(service, table.getName())).toString();
	}

	/**
	 * Runs a statement: on the JDBC connection of a cache database access as it is written, else
	 * through the reader as a statement of the engine.
	 */
	static void execute(MetadataReader service, String sql) throws Exception {
		if (service instanceof AbstractDbAccess) {
			AbstractDbAccess access = (AbstractDbAccess) service;
			access.ensureConnected();
			access.log("Executing: " + sql, 5);
			Statement statement = access.getConnection().createStatement();
			try {
				statement.execute(sql);
			} finally {
				statement.close();
			}
			return;
		}
		QueryRequest request = service.createRequest(new QueryStatement(ParsedStatement.parse(sql), 1));
		try {
			ResultSetWrapper result = service.executeQuery(request, new ColumnList2(), 0);
			if (result != null) {
				result.close();
			}
		} finally {
			service.releaseRequest(request);
		}
	}
}
