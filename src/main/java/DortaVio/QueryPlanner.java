package DortaVio;

/**
 * The query planner and executor of the engine: it runs the parts of a
 * statement that the data source cannot, over the results of the parts
 * it pushes down, and answers the metadata of the source it wraps.
 */
public interface QueryPlanner extends MetadataReader {

	/** The connection the planner runs for. */
	DateRangeContext getConnection();

	Evaluator getEvaluator() throws Exception;

	PageConfig getPageConfig();

	MetadataReader getDataSourceChain();

	QueryRequest wrapQuery(QueryRequest query, ParsedStatement query2);

	ProcessingContext execute(JoinVisitable select, TableRef2 table, JoinType join) throws Exception;

	void logQuery(QueryRequest query);

	ResultSetWrapper executeWithContext(QueryRequest query, ColumnList2 params, int cursorType, boolean decompose, Filter filter, TableRef2 table) throws Exception;

	void close() throws Exception;

	void reset() throws Exception;

	MetadataReader getExecutor() throws Exception;

	ResultSetWrapper executeQuery(QueryRequest query, ColumnList2 params, int cursorType) throws Exception;

	QueryRequest createQuery(QueryStatement command) throws Exception;

	QueryResult getMetaData(QueryRequest q) throws Exception;

	CatalogMetadata[] getCatalogs() throws Exception;

	SchemaMetadata[] getSchemas(String catalog) throws Exception;

	void refresh() throws Exception;

	boolean isAutoCommit() throws Exception;

	void setAutoCommit(boolean value) throws Exception;

	void beginTransaction() throws Exception;

	void commitTransaction() throws Exception;

	void rollbackTransaction() throws Exception;

	int getIsolationLevel() throws Exception;

	void setIsolationLevel(int value) throws Exception;

	void completeQuery(QueryRequest q) throws Exception;

	void flush() throws Exception;

	TableMetadata[] getTables(String catalog, String schema, String name, String[] types) throws Exception;

	ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;

	ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception;

	IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception;

	ProcedureMetadata[] getProcedures(String catalog, String schema, String name) throws Exception;

	ProcedureParameter[] getProcedureParameters(String catalog, String schema, String name) throws Exception;

	/** The request of a statement pushed to the source for a session. */
	QueryRequest createRequest(DbConnection session, ParsedStatement query) throws Exception;

	/** Readies a request before it runs (logs the statement sent to the source). */
	void prepare(QueryRequest query) throws Exception;

	/** Runs a request through the planner. */
	default ResultSetWrapper execute(QueryRequest query, ColumnList2 params, int cursorType) throws Exception {
		return executeQuery(query, params, cursorType);
	}

	/** The reader that runs the right side of a semi join (the whole chain, so that it is evaluated fully). */
	MetadataReader getSemiJoinExecutor() throws Exception;

	/** Runs a sub-query in the engine, over the rows the source gives. */
	ResultSetWrapper executeScrollable(QueryRequest query, ColumnList2 params, int cursorType, boolean scrollable,
			PageConfig config, Filter filter) throws Exception;

}
