package DortaVio;

/**
 * INFORMATION_SCHEMA.KEY_COLUMN_USAGE: the columns of the primary keys and unique indexes of the
 * tables.
 */
final class KeyColumnUsageTable extends StatisticsTable {

	KeyColumnUsageTable(Relation relation, SchemaCatalog catalog, ColumnMeta[] columns) {
		super(relation, catalog, columns);
	}

	@Override
	protected PropertyBag toRow(SchemaEntry schema, TableMetadata table, IndexMetadata index) throws SqlException {
		if (!index.isPrimaryKey() && !index.isUnique()) {
			return null;
		}
		PropertyBag row = DocumentUtils.newResult();
		row.put("CONSTRAINT_CATALOG", "def");
		row.put("CONSTRAINT_SCHEMA", schema.name);
		row.put("CONSTRAINT_NAME", index.isPrimaryKey() ? "PRIMARY" : index.getIndexName());
		row.put("TABLE_CATALOG", "def");
		row.put("TABLE_SCHEMA", schema.name);
		row.put("TABLE_NAME", table.getTableName());
		row.put("COLUMN_NAME", index.getColumnName());
		row.put("ORDINAL_POSITION", "" + index.getOrdinal());
		return row;
	}
}
