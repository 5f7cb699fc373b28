package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Answers the metadata of the system tables (sys_tables, sys_tablecolumns...) of a connection: their
 * columns are fixed by the engine. Everything else goes to the connection's executor.
 */
public class SystemTableExecutor extends BaseMetadataContext {
	private static final Hashtable<String, ColumnInfo2[]> SYSTEM_TABLES = new Hashtable<String, ColumnInfo2[]>();

	static {
		define("sys_catalogs", "CatalogName");
		define("sys_schemas", "CatalogName", "SchemaName");
		define("sys_tables", "CatalogName", "SchemaName", "TableName", "TableType", "Description", "IsUpdateable:b");
		define("sys_tablecolumns", "CatalogName", "SchemaName", "TableName", "ColumnName", "DataTypeName", "DataType:i", "Length:i", "DisplaySize:i", "NumericPrecision:i", "NumericScale:i", "IsNullable:b", "Description", "Ordinal:i", "IsAutoIncrement", "IsGeneratedColumn", "IsHidden:b", "IsArray:b", "IsReadOnly:b", "IsKey:b");
		define("sys_procedures", "CatalogName", "SchemaName", "ProcedureName", "Description", "ProcedureType");
		define("sys_procedureparameters", "CatalogName", "SchemaName", "ProcedureName", "ColumnName", "Direction:i", "DataType:i", "DataTypeName", "NumericPrecision:i", "Length:i", "NumbericScale:i", "IsNullable:b", "IsRequired:b", "IsArray:b", "Description", "Ordinal:i");
		define("sys_keycolumns", "CatalogName", "SchemaName", "TableName", "ColumnName", "IsKey:b", "IsForeignKey:b", "PrimaryKeyName", "ForeignKeyName", "ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName");
		define("sys_foreignkeys", "CatalogName", "SchemaName", "TableName", "ColumnName", "PrimaryKeyName", "ForeignKeyName", "ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName", "ForeignKeyType");
		define("sys_primarykeys", "CatalogName", "SchemaName", "TableName", "ColumnName", "KeySeq:i", "KeyName");
		define("sys_indexes", "CatalogName", "SchemaName", "TableName", "IndexName", "ColumnName", "IsUnique:b", "IsPrimary:b", "Type:s", "SortOrder", "Ordinal_Position:s");
		define("sys_connection_props", "Name", "ShortDescription", "Type", "Default", "Values", "Value", "Required:b", "Category", "IsSessionProperty:b", "Sensitivity", "PropertyName", "Ordinal:i", "CatOrdinal:i", "Hierarchy", "Visible:b");
		define("sys_sqlinfo", "NAME", "VALUE");
		define("sys_identity", "Id");
		define("sys_information", "Product", "Version", "Datasource", "NodeId", "HelpURL", "License", "Location", "Environment", "DataSyncVersion", "DataSyncCategory");
		define("sys_tabletypes", "Name", "Type");
	}

	/** Defines the columns of a system table: names, with ":i" (integer), ":s" (short) or ":b" (boolean). */
	private static void define(String table, String... columns) {
		ColumnInfo2[] infos = new ColumnInfo2[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String name = columns[i];
			int type = Types.VARCHAR;
			int size = 2000;
			int colon = name.indexOf(':');
			if (colon > 0) {
				char kind = name.charAt(colon + 1);
				name = name.substring(0, colon);
				if (kind == 'i') {
					type = Types.INTEGER;
					size = 4;
				} else if (kind == 's') {
					type = Types.SMALLINT;
					size = 2;
				} else if (kind == 'b') {
					type = Types.BOOLEAN;
					size = 1;
				}
			}
			infos[i] = new ColumnInfo2(i, table, table, name, name, type, size);
		}
		SYSTEM_TABLES.put(table.toLowerCase(), infos);
	}

	public SystemTableExecutor(Connection2 connection) {
		super(connection, connection.getExecutor());
	}

	/** True when the engine knows the columns of the system table. */
	public static boolean isKnown(String table) {
		return table != null && SYSTEM_TABLES.containsKey(table.toLowerCase());
	}

	/** The columns of a system table (all of them when no table is given). */
	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
		if (table == null) {
			List<ColumnInfo2> all = new ArrayList<ColumnInfo2>();
			for (ColumnInfo2[] columns : SYSTEM_TABLES.values()) {
				for (ColumnInfo2 column : columns) {
					all.add(column);
				}
			}
			return all.toArray(new ColumnInfo2[all.size()]);
		}
		ColumnInfo2[] columns = SYSTEM_TABLES.get(table.toLowerCase());
		if (columns != null) {
			return columns.clone();
		}
		return super.getColumns(catalog, schema, table);
	}
}
