package DortaVio;

/**
 * What the engine's parts need from the connection they run for: its properties and settings,
 * its log, the chain of metadata readers, the value converters for the two sides of a
 * comparison, the date format of date literals, and the places to register handlers and macros.
 */
public interface DateRangeContext extends ConnectionContext {
	/** Writes date values the way the data source reads them. */
	interface DateFormatter {
		String format(ClockProvider value);
	}

	Connection2 getConnection();

	Connection2 getSettings();

	String getProperty(String name);

	String getProperty(ConnectionProperty option, String defaultValue);

	int getProperty(ConnectionProperty option, int defaultValue);

	boolean getBoolean(String name, boolean defaultValue);

	boolean isEnabled(String name, boolean defaultValue);

	boolean getBooleanProperty(ConfigKey key, boolean defaultValue);

	boolean getBooleanProperty(String name, boolean defaultValue);

	LogWriter getLogWriter();

	/** The connection's log; see {@link #getLogWriter()}. */
	@Override
	default LogWriter getLogger() {
		return getLogWriter();
	}

	void logError(String message, int level, String module, String category);

	Evaluator getEvaluator();

	MetadataReader getExecutor();

	ValueConverter getLeftConverter();

	ValueConverter getRightConverter();

	DateFormatter getDateFormat();

	DateFormatter getFormatter();

	void register(FixedSizeKey key);

	void register(DefaultHandler handler);

	void register(MacroFunction function);

	// The engine connection's own services: its catalog and schema, the metadata chain, its
	// properties and provider options, its log, converters, cache and factories.
	String getCatalogName();
	String getSchemaName();
	void shutdown() throws SqlException;
	CatalogMetadata[] listCatalogs() throws Exception;
	SchemaMetadata[] listSchemas(String catalogName) throws Exception;
	TableMetadata[] listTables(String catalogName, String schemaName, String tableName) throws Exception;
	TableMetadata[] listViews(String catalogName, String schemaName, String tableName) throws Exception;
	ColumnInfo2[] listColumns(String catalogName, String schemaName, String tableName) throws Exception;
	ProcedureMetadata[] listProcedures(String catalogName, String schemaName, String procedureName) throws Exception;
	ProcedureParameter[] getProcedureColumns(String catalogName, String schemaName, String procedureName) throws Exception;
	ProcedureRunner getProcedureRunner();
	ProviderContext2 getCacheContext(boolean dedicated) throws Exception;
	java.util.Hashtable<String, ResultColumnList> getColumnMap(JoinVisitable relation) throws Exception;
	TableRef getTableRef();
	java.util.List<String> getAllPropertyNames();
	java.util.List<String> getPropertyNames(String prefix);
	int getIntProperty(String name, int defaultValue);
	void log(String message, int verbosity, String module, String method);
	void logWarning(String message, int verbosity);
	void logException(Exception ex, int verbosity);
	MetadataReader getMetadataReader();
	FunctionResolver getFunctionResolverFor(JoinVisitable relation);
	ValueConverter getInputConverter();
	ValueConverter getOutputConverter();
	void registerFunction(FunctionDef def);
	ClauseAnalyzer createQueryEvaluator() throws Exception;
	DateFormatSettings getDateFormatSettings();
	QueryContext getQueryContext();
	AccessFactory getAccessFactory();
	SessionManager getSessionManager();
	ConnectionWrapper createConnectionWrapper();
	Object getExtension(Class typeClass);
	void clearMetadataCache() throws Exception;
	void invalidateMetadata(String catalogName, String schemaName, String tableName) throws Exception;
	String toDisplayString();
	Object getOptionValue(ConnectionProperty option);
	String getOptionStringOrDefault(ConnectionProperty option, String defaultValue);
	String[] getOptionArrayOrDefault(ConnectionProperty option, String[] defaultValue);
	boolean getOptionBoolean(ConnectionProperty option, boolean defaultValue);
	int getOptionIntOrDefault(ConnectionProperty option, int defaultValue);
	Object getOptionRaw(ConnectionProperty option);
	boolean isSupportedFeature(String feature);
	Connection2 getConnectionSettings();
	int getConnectionFlags();
	StatementFactory createStatementFactory();
	/** A provider setting: the connection's option of the same name, else the provider's registered value. */
	Object getValue(ConfigKey key);
}
