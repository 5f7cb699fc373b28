package DortaVio;

import java.sql.Types;
import java.util.Vector;

/**
 * Converts the columns of tables to the rows of the cache table sys_tablecolumns and back.
 */
class ColumnRowConverter extends MetadataTableBase<ColumnInfo2> {
	static final ColumnDef[] COLUMNS = {
		new ColumnDef("CatalogName", 0),
		new ColumnDef("SchemaName", 1),
		new ColumnDef("TableName", 2),
		new ColumnDef("ColumnName", 3),
		new ColumnDef("DataType", 4, Types.INTEGER, 4),
		new ColumnDef("DataTypeName", 5),
		new ColumnDef("Length", 6, Types.INTEGER, 4),
		new ColumnDef("NumericPrecision", 7, Types.INTEGER, 4),
		new ColumnDef("NumericScale", 8, Types.INTEGER, 4),
		new ColumnDef("IsNullable", 9, Types.BOOLEAN, 1),
		new ColumnDef("Description", 10, Types.VARCHAR, 2000),
		new ColumnDef("Ordinal", 11, Types.INTEGER, 4),
		new ColumnDef("IsAutoIncrement", 12, Types.BOOLEAN, 1),
		new ColumnDef("IsKey", 13, Types.BOOLEAN, 1),
		new ColumnDef("IsReadOnly", 14, Types.BOOLEAN, 1),
		new ColumnDef("IsHidden", 15, Types.BOOLEAN, 1),
		new ColumnDef("IsGenerated", 16, Types.BOOLEAN, 1),
		new ColumnDef("DefaultValue", 17, Types.VARCHAR, 2000)
	};

	@Override
	public ColumnDef[] getColumns() {
		return COLUMNS;
	}

	@Override
	public Vector toRow(Object value) {
		ColumnInfo2 column = (ColumnInfo2) value;
		Vector row = new Vector();
		row.add(column.getCatalog());
		row.add(column.getSchema());
		row.add(column.getTable());
		row.add(column.getName());
		row.add(Integer.valueOf(column.getDataType()));
		row.add(column.getTypeName());
		row.add(Integer.valueOf(column.getColumnSize()));
		row.add(Integer.valueOf(column.getPrecision()));
		row.add(Integer.valueOf(column.getScale()));
		row.add(Boolean.valueOf(column.isNullable()));
		row.add(column.getDescription());
		row.add(Integer.valueOf(column.getOrdinal()));
		row.add(Boolean.valueOf(column.isAutoIncrement()));
		row.add(Boolean.valueOf(column.isKey()));
		row.add(Boolean.valueOf(column.isReadOnly()));
		row.add(Boolean.valueOf(column.isHidden()));
		row.add(Boolean.valueOf(column.isGenerated()));
		row.add(column.getDefaultValue());
		return row;
	}

	@Override
	public ColumnInfo2 readRow(ResultSetWrapper reader) throws Exception {
		return new ColumnInfo2(readInt(reader, "Ordinal", 0), readString(reader, "CatalogName", null),
				readString(reader, "SchemaName", null), readString(reader, "TableName", null),
				readString(reader, "ColumnName", null), readInt(reader, "DataType", Types.VARCHAR), 0,
				readInt(reader, "Length", 2000), readInt(reader, "NumericPrecision", 0),
				readInt(reader, "NumericScale", 0), readBoolean(reader, "IsGenerated", false), true,
				readBoolean(reader, "IsHidden", false), readBoolean(reader, "IsNullable", true),
				readBoolean(reader, "IsReadOnly", false), readBoolean(reader, "IsKey", false),
				readBoolean(reader, "IsAutoIncrement", false), readString(reader, "Description", null),
				readString(reader, "DefaultValue", null), null);
	}
}
