package DortaVio;

/**
 * A table of the information schema made in memory: the rows come from the
 * metadata of the databases of the catalog, shaped by the columns of the table.
 */
abstract class SystemTableBase {
	/** The query that reads the table. */
	protected final Relation relation;
	/** The databases the table describes. */
	protected final SchemaCatalog catalog;
	/** The columns of the table. */
	protected final ColumnMeta[] columns;
	/** The database the query restricts the rows to, or null for all. */
	protected String schemaFilter;
	/** The object name the query restricts the rows to, or null for all. */
	protected String filter;
	/** Where errors met while reading metadata are logged, or null. */
	protected EventLogger errorHandler;
	/** The name of the source the messages of the table are logged under. */
	protected String tableName;

	protected SystemTableBase(Relation relation, SchemaCatalog catalog, ColumnMeta[] columns) {
		this.relation = relation;
		this.catalog = catalog;
		this.columns = columns;
	}

	public void setDatabase(String database) {
		this.schemaFilter = database;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setLogger(EventLogger logger) {
		this.errorHandler = logger;
	}

	public void setSource(String source) {
		this.tableName = source;
	}

	/** Reads the rows of the table. */
	public abstract ResultSetWrapper createReader() throws Exception;

	public ResultSetWrapper execute() throws Exception {
		return createReader();
	}
}
