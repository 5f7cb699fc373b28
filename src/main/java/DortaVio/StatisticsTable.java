package DortaVio;

import java.util.ArrayList;

/**
 * INFORMATION_SCHEMA.STATISTICS: one row per column of an index of the tables of the databases
 * (of the database and table the query names, when it names them).
 */
class StatisticsTable extends TablesTable {

	StatisticsTable(Relation relation, SchemaCatalog catalog, ColumnMeta[] columns) {
		super(relation, catalog, columns);
	}

	@Override
	public ResultSetWrapper createReader() throws Exception {
		ArrayList<PropertyBag> rows = new ArrayList<PropertyBag>();
		for (SchemaEntry schema : selectedSchemas()) {
			try {
				TableMetadata[] tables = schema.source.getTables(null, null, filter, null);
				for (TableMetadata table : tables) {
					IndexMetadata[] indexes = schema.source.getIndexes(null, null, table.getTableName());
					for (IndexMetadata index : indexes) {
						PropertyBag row = toRow(schema, table, index);
						if (row != null) {
							rows.add(row);
						}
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

	/** The row of an index column, or null when the table lists no row for it. */
	protected PropertyBag toRow(SchemaEntry schema, TableMetadata table, IndexMetadata index) throws SqlException {
		PropertyBag row = DocumentUtils.newResult();
		row.put("TABLE_CATALOG", "def");
		row.put("TABLE_SCHEMA", schema.name);
		row.put("TABLE_NAME", table.getTableName());
		row.put("NON_UNIQUE", index.isUnique() ? "0" : "1");
		row.put("INDEX_SCHEMA", schema.name);
		row.put("INDEX_NAME", index.isPrimaryKey() ? "PRIMARY" : index.getIndexName());
		row.put("SEQ_IN_INDEX", "" + index.getOrdinal());
		row.put("COLUMN_NAME", index.getColumnName());
		row.put("COLLATION", "D".equals(index.getSortOrder()) ? "D" : "A");
		row.put("NULLABLE", "");
		row.put("INDEX_TYPE", "BTREE");
		row.put("COMMENT", "");
		return row;
	}
}
