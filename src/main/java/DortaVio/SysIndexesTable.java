/*
 * Metadata table sys_indexes with ten fixed columns describing index columns. The constructor
 * declares names, uniqueness, primary flag, type, sort order and ordinal position. fetch asks the
 * connection for the indexes that match the filter's catalog, schema and table names, and turns
 * each returned entry into one row of text values.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class SysIndexesTable extends SystemTable {
	public static final int CATALOG_NAME = 0;
	public static final int SCHEMA_NAME = 1;
	public static final int TABLE_NAME = 2;
	public static final int INDEX_NAME = 3;
	public static final int COLUMN_NAME = 4;
	public static final int IS_UNIQUE = 5;
	public static final int IS_PRIMARY = 6;
	public static final int TYPE = 7;
	public static final int SORT_ORDER = 8;
	public static final int ORDINAL_POSITION = 9;

	public SysIndexesTable() throws Exception {
		super("sys_indexes");

		// With no extra properties, the column array has exactly ten slots, 0 to 9, matching the
		// index constants.
		this.columnOffset = 10;
		this.properties = new ColumnDef[0];
		this.columns = new ColumnInfo2[this.columnOffset + this.properties.length];

		// Initialize base table columns
		this.columns[CATALOG_NAME] = this.createStringColumn(CATALOG_NAME, "CatalogName", 255);
		this.columns[SCHEMA_NAME] = this.createStringColumn(SCHEMA_NAME, "SchemaName", 255);
		this.columns[TABLE_NAME] = this.createStringColumn(TABLE_NAME, "TableName", 512);
		this.columns[INDEX_NAME] = this.createStringColumn(INDEX_NAME, "IndexName", 255);
		this.columns[COLUMN_NAME] = this.createStringColumn(COLUMN_NAME, "ColumnName", 255);
		this.columns[IS_UNIQUE] = this.createColumn(IS_UNIQUE, "IsUnique");
		this.columns[IS_PRIMARY] = this.createColumn(IS_PRIMARY, "IsPrimary");
		this.columns[TYPE] = this.createShortColumn(TYPE, "Type");
		this.columns[SORT_ORDER] = this.createStringColumn(SORT_ORDER, "SortOrder", 255);
		this.columns[ORDINAL_POSITION] = this.createShortColumn(ORDINAL_POSITION, "Ordinal_Position");

		this.initColumns();
	}

	@Override
	public List<PropertyBag> fetch(MetadataReader metaReader, Clause filter, ColumnList2 columnList) throws Exception {
		// fetch casts the reader to ConnectionAwareExecutor, so any other reader type fails here
		// with ClassCastException.
		ConnectionAwareExecutor source = (ConnectionAwareExecutor) metaReader;
		Connection2 conn = (Connection2) source.getConnection();

		String catalogName = resolveSingle(filter, "CatalogName", columnList);
		String schemaName = resolveSingle(filter, "SchemaName", columnList);
		String tableName = resolveSingle(filter, "TableName", columnList);

		// Asks for all indexes, not only unique ones, with exact rather than approximate data,
		// including primary keys and per-column entries.
		IndexQueryOptions options = new IndexQueryOptions();
		options.uniqueOnly = false;
		options.approximate = false;
		options.includePrimaryKeys = true;
		options.includeColumns = true;

		IndexMetadata[] rs = null;
		try {
			rs = conn.getIndexes(catalogName, schemaName, tableName, options);
		} catch (Exception ex) {
			// Any lookup failure is rethrown as SqlException carrying the original message and
			// cause.
			throw new SqlException("", StringUtils.getMessage(ex), ex);
		}

		// A null result gives an empty list, not an error.
		if (rs == null)
			return new ArrayList<PropertyBag>();

		List result = new ArrayList<>();

		for (int i = 0; i < rs.length; i++) {
			IndexMetadata md = rs[i];

			Vector<Object> cols = new Vector<Object>(this.columns.length);
			// setSize fills the vector with nulls so values can be set by index; set on an empty
			// vector would throw.
			cols.setSize(this.columns.length);

			cols.set(CATALOG_NAME, md.getCatalogName());
			cols.set(SCHEMA_NAME, md.getSchemaName());
			cols.set(TABLE_NAME, md.getTableName());
			cols.set(INDEX_NAME, md.getIndexName());
			cols.set(COLUMN_NAME, md.getColumnName());
			// Booleans and numbers are stored as strings. For example, true becomes "true" and
			// ordinal 2 becomes "2".
			cols.set(IS_UNIQUE, md.isUnique() + "");
			cols.set(IS_PRIMARY, md.isPrimary() + "");
			cols.set(TYPE, md.getType() + "");
			cols.set(SORT_ORDER, md.getSortOrder());
			cols.set(ORDINAL_POSITION, md.getOrdinalPosition() + "");

			result.add(new RequestLogEntry(new ParameterSet("", new RowData(false, columnIndex, cols, null)), true));
		}

		return result;
	}

}
