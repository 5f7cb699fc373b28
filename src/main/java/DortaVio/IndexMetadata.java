package DortaVio;

/**
 * One column of an index of a table: the index name, the column and its position in the index,
 * the sort order ("A" or "D"), and whether the index is unique or the primary key.
 */
public class IndexMetadata {
	private final String catalog;
	private final String schema;
	private final String tableName;
	private final String columnName;
	private final String indexName;
	private final int ordinal;
	private final String sortOrder;
	private final boolean unique;
	private final boolean primaryKey;
	private final int type;

	public IndexMetadata(String catalog, String schema, String tableName, String columnName, String indexName,
			int ordinal, String sortOrder, boolean unique, boolean primaryKey, int type) {
		this.catalog = catalog;
		this.schema = schema;
		this.tableName = tableName;
		this.columnName = columnName;
		this.indexName = indexName;
		this.ordinal = ordinal;
		this.sortOrder = sortOrder;
		this.unique = unique;
		this.primaryKey = primaryKey;
		this.type = type;
	}

	/** The same index column under other names. */
	public static IndexMetadata withNames(IndexMetadata source, String catalog, String schema, String tableName,
			String columnName, String indexName, int ordinal, String sortOrder, boolean unique, boolean primaryKey,
			int type) {
		return new IndexMetadata(catalog, schema, tableName, columnName, indexName, ordinal, sortOrder, unique,
				primaryKey, type);
	}

	public String getCatalog() {
		return this.catalog;
	}

	public String getCatalogName() {
		return this.catalog;
	}

	public String getSchema() {
		return this.schema;
	}

	public String getSchemaName() {
		return this.schema;
	}

	public String getTableName() {
		return this.tableName;
	}

	public String getColumnName() {
		return this.columnName;
	}

	public String getIndexName() {
		return this.indexName;
	}

	public int getOrdinal() {
		return this.ordinal;
	}

	public int getOrdinalPosition() {
		return this.ordinal;
	}

	public String getSortOrder() {
		return this.sortOrder;
	}

	public boolean isUnique() {
		return this.unique;
	}

	public boolean isPrimaryKey() {
		return this.primaryKey;
	}

	public boolean isPrimary() {
		return this.primaryKey;
	}

	/** The kind of index, as JDBC TYPE (DatabaseMetaData.tableIndexOther...). */
	public int getType() {
		return this.type;
	}
}
