package DortaVio;

/**
 * A row of the statistics of a table: an index column with its uniqueness and ordinal, or the
 * table's own statistics (DatabaseMetaData.getIndexInfo).
 */
public class StatisticsMetadata {
	private final String catalog;
	private final String schema;
	private final String table;
	private final boolean nonUnique;
	private final String indexName;
	private final int type;
	private final int ordinal;
	private final String columnName;
	private final String sortOrder;
	private final long cardinality;

	public StatisticsMetadata(String catalog, String schema, String table, boolean nonUnique, String indexName,
			int type, int ordinal, String columnName, String sortOrder, long cardinality) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.nonUnique = nonUnique;
		this.indexName = indexName;
		this.type = type;
		this.ordinal = ordinal;
		this.columnName = columnName;
		this.sortOrder = sortOrder;
		this.cardinality = cardinality;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	public boolean isNonUnique() {
		return nonUnique;
	}

	public String getIndexName() {
		return indexName;
	}

	/** The kind of the row: java.sql.DatabaseMetaData.tableIndexStatistic, tableIndexClustered... */
	public int getType() {
		return type;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getColumnName() {
		return columnName;
	}

	/** "A" ascending, "D" descending, or null. */
	public String getSortOrder() {
		return sortOrder;
	}

	public long getCardinality() {
		return cardinality;
	}
}
