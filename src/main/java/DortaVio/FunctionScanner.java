package DortaVio;

/**
 * The query planner of a connection's chain ({@link ExecutionModel}): it stands in front of another
 * reader, runs in the engine what that reader cannot, and hands the rest (metadata, transactions,
 * cursors) on to the reader behind it.
 */
public class FunctionScanner extends ExecutionModel {
	protected final DbConnection connection;
	protected final MetadataReader inner;

	public FunctionScanner(DbConnection connection, MetadataReader inner) {
		super(connection, inner);
		this.connection = connection;
		this.inner = inner;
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
	public StatisticsMetadata[] getStatistics(String catalog, String schema, String table, int kind)
			throws Exception {
		return this.inner.getStatistics(catalog, schema, table, kind);
	}





	@Override
	public ResultCursor getCursor(QueryRequest request) throws Exception {
		return this.inner.getCursor(request);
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
	public void releaseRequest(QueryRequest request) throws Exception {
		this.inner.releaseRequest(request);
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
