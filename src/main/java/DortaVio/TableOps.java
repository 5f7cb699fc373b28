package DortaVio;

import java.sql.Types;

/**
 * Operations on the tables of a cache database: whether a table exists or can be cached, reading
 * its rows, dropping and backing it up, and the column definition that creates a column.
 */
public final class TableOps {
	private TableOps() {
	}

	/** Whether the table exists in the database. */
	public static boolean exists(MetadataReader reader, TableRef2 table) throws Exception {
		TableMetadata[] tables = reader.getTables(table.getCatalog(), table.getSchema(), table.getName(), null);
		if (tables != null) {
			// a reader may give all the tables when the one asked for is not there
			for (TableMetadata t : tables) {
				if (StringUtils.equalsIgnoreCase(t.getTableName(), table.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Drops the table when it exists. */
	public static void drop(MetadataReader reader, TableRef2 table) throws Exception {
		if (exists(reader, table)) {
			TempTableHelper.dropTable(reader, table);
		}
	}

	/** Keeps a copy of a table under another name: the backup replaces any older one. */
	public static void backupTable(MetadataReader reader, TableRef2 table, TableRef2 backup) throws Exception {
		drop(reader, backup);
		TempTableHelper.renameTable(reader, table, backup);
	}

	/** Whether a table of a source can be cached: it exists and is not a system table. */
	public static boolean isCacheable(MetadataReader reader, TableRef2 table) throws Exception {
		if (table == null || StringUtils.isNullOrEmpty(table.getName())
				|| table.getName().toLowerCase().startsWith("sys_")) {
			return false;
		}
		return exists(reader, table);
	}

	/**
	 * Reads the rows of a table.
	 * @param settings the connection, for the log
	 * @param where the condition, engine SQL, or null
	 * @param parameters the values of the parameters of the condition
	 */
	public static ResultSetWrapper selectRows(Connection2 settings, MetadataReader reader, TableRef2 table, String where,
			ColumnList2 parameters) throws Exception {
		String sql = "SELECT * FROM " + CreateTableStatement.tableSql(table);
		if (!StringUtils.isNullOrEmpty(where)) {
			sql += " WHERE " + where;
		}
		if (settings != null) {
			settings.log("Executing cache query: " + sql, 3, "META", "Cache ");
		}
		QueryRequest request = reader.createRequest(new QueryStatement(ParsedStatement.parse(sql), 1));
		return reader.executeQuery(request, parameters == null ? new ColumnList2() : parameters, 0);
	}

	/** The definition of a column of the cache that holds the values of a column of a source. */
	public static ColumnMeta2 toColumnMeta(ColumnInfo2 column) {
		ColumnMeta2 meta = new ColumnMeta2();
		meta.name = column.getName();
		meta.columnName = column.getName();
		meta.nullable = column.isNullable() || !column.isKey();
		meta.primaryKey = column.isKey();
		switch (column.getDataType()) {
		case Types.CHAR:
		case Types.NCHAR:
		case Types.VARCHAR:
		case Types.NVARCHAR:
			meta.typeName = "VARCHAR";
			meta.size = column.getColumnSize() > 0 ? String.valueOf(column.getColumnSize()) : null;
			meta.parameterizable = true;
			break;
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			meta.typeName = "TEXT";
			break;
		case Types.TINYINT:
			meta.typeName = "TINYINT";
			break;
		case Types.SMALLINT:
			meta.typeName = "SMALLINT";
			break;
		case Types.INTEGER:
			meta.typeName = "INTEGER";
			break;
		case Types.BIGINT:
			meta.typeName = "BIGINT";
			break;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			meta.typeName = "DOUBLE";
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			meta.typeName = "DECIMAL";
			meta.precision = String.valueOf(column.getPrecision() > 0 ? column.getPrecision() : 38);
			meta.scale = String.valueOf(column.getScale() >= 0 ? column.getScale() : 0);
			meta.parameterizable = true;
			break;
		case Types.BIT:
		case Types.BOOLEAN:
			meta.typeName = "BIT";
			break;
		case Types.DATE:
			meta.typeName = "DATE";
			break;
		case Types.TIME:
			meta.typeName = "TIME";
			break;
		case Types.TIMESTAMP:
			meta.typeName = "TIMESTAMP";
			break;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			meta.typeName = "BINARY";
			break;
		default:
			meta.typeName = "VARCHAR";
			meta.size = column.getColumnSize() > 0 ? String.valueOf(column.getColumnSize()) : null;
			meta.parameterizable = true;
			break;
		}
		return meta;
	}
}
