package DortaVio;

import java.sql.Connection;

/**
 * A link of the chain that answers metadata and runs queries for a connection: each reader answers
 * what it can (a cache, the information schema, the provider) and passes the rest to its parent.
 * The defaults are those of a reader without a parent, without transactions and without a cache.
 */
public interface MetadataReader {
	void close() throws Exception;

	CatalogMetadata[] getCatalogs() throws Exception;

	SchemaMetadata[] getSchemas(String catalog) throws Exception;

	TableMetadata[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

	ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;

	/** The statistics of a table, from the parent reader. */
	default StatisticsMetadata[] getStatistics(String catalog, String schema, String table, int kind)
			throws Exception {
		MetadataReader parent = getParent();
		return parent == null ? new StatisticsMetadata[0] : parent.getStatistics(catalog, schema, table, kind);
	}

	IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception;

	ProcedureMetadata[] getProcedures(String catalog, String schema, String procedure) throws Exception;

	ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

	QueryRequest createRequest(QueryStatement statement) throws Exception;

	/** Frees what a request holds; a reader that holds nothing per request passes it to its parent. */
	default void releaseRequest(QueryRequest request) throws Exception {
		MetadataReader parent = getParent();
		if (parent != null) {
			parent.releaseRequest(request);
		}
	}

	ResultSetWrapper executeQuery(QueryRequest request, ColumnList2 parameters, int fetchSize) throws Exception;

	/** The reader this one passes to; none at the end of the chain. */
	/** The foreign keys of a table (imported or exported, by direction), from the parent reader. */
	default ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction)
			throws Exception {
		MetadataReader parent = getParent();
		return parent == null ? new ForeignKeyInfo[0] : parent.getForeignKeys(catalog, schema, table, direction);
	}

	/**
	 * The references (foreign keys) of a table's columns, of a kind, from the next stage of the chain;
	 * null when no stage lists them (the connection then works them out from the columns).
	 */
	default ColumnDescriptor[] listReferences(String catalog, String schema, String table, int referenceType)
			throws Exception {
		MetadataReader next = getNext();
		return next == null ? null : next.listReferences(catalog, schema, table, referenceType);
	}

	default MetadataReader getParent() {
		return null;
	}

	/** A reader that is not opened explicitly is open. */
	default boolean isOpen() throws Exception {
		return true;
	}

	default void open() throws Exception {
	}

	default void commit() throws Exception {
	}

	default void rollback() throws Exception {
	}

	/** 0: no time limit. */
	default int getTimeout() throws Exception {
		return 0;
	}

	default void setTimeout(int seconds) throws Exception {
	}

	default void refresh() throws Exception {
	}

	/** A reader without a cursor of its own asks its parent. */
	default ResultCursor getCursor(QueryRequest request) throws Exception {
		MetadataReader parent = getParent();
		return parent == null ? null : parent.getCursor(request);
	}

	default void clearCache() throws Exception {
	}

	default void cancel() throws Exception {
	}

	default void reset() throws Exception {
	}

	default boolean isAutoCommit() throws Exception {
		return true;
	}

	default void setAutoCommit(boolean autoCommit) throws Exception {
	}

	default void beginTransaction() throws Exception {
	}

	default void commitTransaction() throws Exception {
	}

	default void rollbackTransaction() throws Exception {
	}

	default int getIsolation() throws Exception {
		return Connection.TRANSACTION_NONE;
	}

	default void setIsolation(int level) throws Exception {
	}

	default void flush() throws Exception {
	}

	default int getIsolationLevel() throws Exception {
		return getIsolation();
	}

	default void setIsolationLevel(int level) throws Exception {
		setIsolation(level);
	}

	default void setTransactionIsolation(int level) throws Exception {
		setIsolation(level);
	}

	/** A reader that reads all rows at once ignores the fetch size. */
	default void setFetchSize(int rows) throws Exception {
	}

	/** A reader without batching runs each statement at once. */
	default void startBatch() throws Exception {
	}

	default void endBatch() throws Exception {
	}

	default void clearBatch() throws Exception {
	}

	default void clear() throws Exception {
		clearCache();
	}

	default MetadataReader getDelegate() throws Exception {
		return getParent();
	}

	/** Runs a request (as {@link #executeQuery}). */
	default ResultSetWrapper execute(QueryRequest request, ColumnList2 parameters, int fetchSize) throws Exception {
		return executeQuery(request, parameters, fetchSize);
	}

	/** Runs a request without parameters; the result holds the reader of its rows. */
	default QueryResult execute(QueryRequest request) throws Exception {
		return new QueryResult(executeQuery(request, new ColumnList2(), 0), null);
	}

	default IndexMetadata[] getIndexInfo(String catalog, String schema, String table, int kind) throws Exception {
		return getIndexes(catalog, schema, table);
	}

	/** The next reader of the chain. */
	default MetadataReader getNext() {
		return getParent();
	}

	default ResultSetWrapper executeReader(QueryRequest request, ColumnList2 parameters, int fetchSize)
			throws Exception {
		return executeQuery(request, parameters, fetchSize);
	}

	default boolean isReady() throws Exception {
		return isOpen();
	}

	default void connect() throws Exception {
		open();
	}

	default void disconnect() throws Exception {
		close();
	}

	/** Opens the reader and tests the readers behind it, failing when the source can not be reached. */
	default void testConnection() throws Exception {
		if (!isOpen()) {
			open();
		}
		MetadataReader behind = getParent() != null ? getParent() : getNext();
		if (behind != null && behind != this) {
			behind.testConnection();
		}
	}

	default CatalogMetadata[] listCatalogs() throws Exception {
		return getCatalogs();
	}

	default SchemaMetadata[] listSchemas(String catalog) throws Exception {
		return getSchemas(catalog);
	}

	default TableMetadata[] listTables(String catalog, String schema, String table, String[] types)
			throws Exception {
		return getTables(catalog, schema, table, types);
	}

	default ColumnInfo2[] listColumns(String catalog, String schema, String table) throws Exception {
		return getColumns(catalog, schema, table);
	}

	default IndexMetadata[] listIndexes(String catalog, String schema, String table) throws Exception {
		return getIndexes(catalog, schema, table);
	}

	default ProcedureMetadata[] listProcedures(String catalog, String schema, String procedure) throws Exception {
		return getProcedures(catalog, schema, procedure);
	}

	default ProcedureParameter[] listProcedureParameters(String catalog, String schema, String procedure)
			throws Exception {
		return getProcedureParameters(catalog, schema, procedure);
	}

	default ProcedureParameter[] getProcedureColumns(String catalog, String schema, String procedure)
			throws Exception {
		return getProcedureParameters(catalog, schema, procedure);
	}

	default int getTransactionIsolation() throws Exception {
		return getIsolation();
	}

	/** Frees what the reader holds between requests; a reader that holds nothing has nothing to free. */
	default void release() throws Exception {
	}

	/** Cancels a running request; a reader without requests of its own cancels what runs. */
	default void cancel(QueryRequest request) throws Exception {
		cancel();
	}

	/** The columns that change whenever a row changes, from the parent reader. */
	default VersionColumn[] getVersionColumns(String catalog, String schema, String table, int scope)
			throws Exception {
		MetadataReader parent = getParent();
		return parent == null ? new VersionColumn[0] : parent.getVersionColumns(catalog, schema, table, scope);
	}

	/** The number of rows fetched at once, from the parent reader; 0: the reader decides. */
	default int getFetchSize() throws Exception {
		MetadataReader parent = getParent();
		return parent == null ? 0 : parent.getFetchSize();
	}

	/** The key information of a table for a kind of statement, from the parent reader; null when none knows it. */
	default KeyInfo[] getKeyInfo(String catalog, String schema, String table, int statementType) throws Exception {
		MetadataReader parent = getParent();
		return parent == null ? null : parent.getKeyInfo(catalog, schema, table, statementType);
	}
}
