package DortaVio;

/**
 * A link of the metadata chain that stands in front of another: it keeps the connection the
 * statements run for and hands every request on to the reader behind it.
 */
public class FunctionScanner implements MetadataReader {
	protected final DbConnection connection;
	protected final MetadataReader inner;

	public FunctionScanner(DbConnection connection, MetadataReader inner) {
		this.connection = connection;
		this.inner = inner;
	}

	public DbConnection getConnection() {
		return this.connection;
	}

	@Override
	public MetadataReader getParent() {
		return this.inner;
	}

	@Override
	public boolean isOpen() throws Exception {
		return this.inner.isOpen();
	}

	@Override
	public void open() throws Exception {
		this.inner.open();
	}

	@Override
	public void close() throws Exception {
		this.inner.close();
	}

	@Override
	public void commit() throws Exception {
		this.inner.commit();
	}

	@Override
	public void rollback() throws Exception {
		this.inner.rollback();
	}

	@Override
	public int getTimeout() throws Exception {
		return this.inner.getTimeout();
	}

	@Override
	public void setTimeout(int seconds) throws Exception {
		this.inner.setTimeout(seconds);
	}

	@Override
	public void refresh() throws Exception {
		this.inner.refresh();
	}

	@Override
	public CatalogMetadata[] getCatalogs() throws Exception {
		return this.inner.getCatalogs();
	}

	@Override
	public SchemaMetadata[] getSchemas(String catalog) throws Exception {
		return this.inner.getSchemas(catalog);
	}

	@Override
	public TableMetadata[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
		return this.inner.getTables(catalog, schema, table, types);
	}

	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
		return this.inner.getColumns(catalog, schema, table);
	}

	@Override
	public StatisticsMetadata[] getStatistics(String catalog, String schema, String table, int kind)
			throws Exception {
		return this.inner.getStatistics(catalog, schema, table, kind);
	}

	@Override
	public IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception {
		return this.inner.getIndexes(catalog, schema, table);
	}

	@Override
	public ProcedureMetadata[] getProcedures(String catalog, String schema, String procedure) throws Exception {
		return this.inner.getProcedures(catalog, schema, procedure);
	}

	@Override
	public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure)
			throws Exception {
		return this.inner.getProcedureParameters(catalog, schema, procedure);
	}

	@Override
	public QueryRequest createRequest(QueryStatement statement) throws Exception {
		return this.inner.createRequest(statement);
	}

	@Override
	public ResultCursor getCursor(QueryRequest request) throws Exception {
		return this.inner.getCursor(request);
	}

	@Override
	public ResultSetWrapper executeQuery(QueryRequest request, ColumnList2 parameters, int fetchSize)
			throws Exception {
		return this.inner.executeQuery(request, parameters, fetchSize);
	}

	@Override
	public void clearCache() throws Exception {
		this.inner.clearCache();
	}

	@Override
	public void cancel() throws Exception {
		this.inner.cancel();
	}

	@Override
	public void reset() throws Exception {
		this.inner.reset();
	}

	@Override
	public void releaseRequest(QueryRequest request) throws Exception {
		this.inner.releaseRequest(request);
	}

	@Override
	public boolean isAutoCommit() throws Exception {
		return this.inner.isAutoCommit();
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws Exception {
		this.inner.setAutoCommit(autoCommit);
	}

	@Override
	public void beginTransaction() throws Exception {
		this.inner.beginTransaction();
	}

	@Override
	public void commitTransaction() throws Exception {
		this.inner.commitTransaction();
	}

	@Override
	public void rollbackTransaction() throws Exception {
		this.inner.rollbackTransaction();
	}

	@Override
	public int getIsolation() throws Exception {
		return this.inner.getIsolation();
	}

	@Override
	public void setIsolation(int level) throws Exception {
		this.inner.setIsolation(level);
	}

	@Override
	public void flush() throws Exception {
		this.inner.flush();
	}
}
