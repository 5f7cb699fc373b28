package DortaVio;

/**
 * INFORMATION_SCHEMA.TABLE_CONSTRAINTS: one row per primary key or unique index of the tables.
 */
final class TableConstraintsTable extends StatisticsTable {

	TableConstraintsTable(Relation relation, SchemaCatalog catalog, ColumnMeta[] columns) {
		super(relation, catalog, columns);
	}

	/** A row for the first column of each key; the other columns of the key add none. */
	@Override
	protected PropertyBag toRow(SchemaEntry schema, TableMetadata table, IndexMetadata index) throws SqlException {
		if ((!index.isPrimaryKey() && !index.isUnique()) || index.getOrdinal() > 1) {
			return null;
		}
		PropertyBag row = DocumentUtils.newResult();
		row.put("CONSTRAINT_CATALOG", "def");
		row.put("CONSTRAINT_SCHEMA", schema.name);
		row.put("CONSTRAINT_NAME", index.isPrimaryKey() ? "PRIMARY" : index.getIndexName());
		row.put("TABLE_SCHEMA", schema.name);
		row.put("TABLE_NAME", table.getTableName());
		row.put("CONSTRAINT_TYPE", index.isPrimaryKey() ? "PRIMARY KEY" : "UNIQUE");
		return row;
	}
}
