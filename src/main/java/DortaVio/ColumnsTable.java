package DortaVio;

import java.util.ArrayList;

/**
 * INFORMATION_SCHEMA.COLUMNS: one row per column of the tables of the databases (of the
 * database and table the query names, when it names them).
 */
final class ColumnsTable extends TablesTable {

	ColumnsTable(Relation relation, SchemaCatalog catalog, ColumnMeta[] columns) {
		super(relation, catalog, columns);
	}

	@Override
	public ResultSetWrapper createReader() throws Exception {
		ArrayList<PropertyBag> rows = new ArrayList<PropertyBag>();
		for (SchemaEntry schema : selectedSchemas()) {
			try {
				TableMetadata[] tables = schema.source.getTables(null, null, filter, null);
				for (TableMetadata table : tables) {
					ColumnInfo2[] cols = schema.source.getColumns(null, null, table.getTableName());
					for (int i = 0; i < cols.length; i++) {
						rows.add(toRow(schema, table, cols[i], i + 1));
					}
				}
			} catch (Exception ex) {
				if (errorHandler != null) {
					errorHandler.log(0, tableName, StringUtils.describe(ex));
				}
			}
		}
		return new InMemoryResultSet(relation, rows, this.columns);
	}

	private PropertyBag toRow(SchemaEntry schema, TableMetadata table, ColumnInfo2 col, int position) throws SqlException {
		PropertyBag row = DocumentUtils.newResult();
		row.put("TABLE_CATALOG", "def");
		row.put("TABLE_SCHEMA", schema.name);
		row.put("TABLE_NAME", table.getTableName());
		row.put("COLUMN_NAME", col.getColumnName());
		row.put("ORDINAL_POSITION", "" + position);
		row.put("COLUMN_DEFAULT", col.getDefaultValue());
		row.put("IS_NULLABLE", col.isNullable() ? "YES" : "NO");
		row.put("DATA_TYPE", col.getTypeName().toLowerCase());
		row.put("CHARACTER_MAXIMUM_LENGTH", col.isTextual() ? "" + col.getColumnSize() : null);
		row.put("NUMERIC_PRECISION", col.isTextual() ? null : "" + col.getPrecision());
		row.put("NUMERIC_SCALE", col.isTextual() ? null : "" + col.getScale());
		row.put("COLUMN_TYPE", col.getTypeName().toLowerCase());
		row.put("COLUMN_KEY", col.isPrimaryKey() ? "PRI" : "");
		row.put("EXTRA", col.isAutoIncrement() ? "auto_increment" : "");
		row.put("COLUMN_COMMENT", col.getRemarks() == null ? "" : col.getRemarks());
		return row;
	}
}
