package DortaVio;

import java.sql.Types;
import java.util.Vector;

/**
 * Converts tables to the rows of the cache table sys_tables and back.
 */
class TableRowConverter extends MetadataTableBase<TableMetadata> {
	static final ColumnDef[] COLUMNS = {
		new ColumnDef("CatalogName", 0),
		new ColumnDef("SchemaName", 1),
		new ColumnDef("TableName", 2),
		new ColumnDef("TableType", 3),
		new ColumnDef("Description", 4, Types.VARCHAR, 2000),
		new ColumnDef("TypeCatalog", 5),
		new ColumnDef("IsHidden", 6, Types.BOOLEAN, 1)
	};

	@Override
	public ColumnDef[] getColumns() {
		return COLUMNS;
	}

	@Override
	public Vector toRow(Object value) {
		TableMetadata table = (TableMetadata) value;
		Vector row = new Vector();
		row.add(table.getCatalog());
		row.add(table.getSchema());
		row.add(table.getTableName());
		row.add(table.getTableType());
		row.add(table.getRemarks());
		row.add(table.getTypeCatalog());
		row.add(Boolean.valueOf(table.isHidden()));
		return row;
	}

	@Override
	public TableMetadata readRow(ResultSetWrapper reader) throws Exception {
		return new TableMetadata(readString(reader, "CatalogName", null), readString(reader, "SchemaName", null),
				readString(reader, "TableName", null), readString(reader, "TableType", "TABLE"),
				readString(reader, "Description", null), readString(reader, "TypeCatalog", null),
				readBoolean(reader, "IsHidden", false), null);
	}
}
