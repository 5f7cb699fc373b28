package DortaVio;

/**
 * The base of the stages of a connection's metadata and query chain: a stage does its part and passes
 * everything else to the next stage.
 */
public abstract class BaseMetadataContext implements MetadataReader, ConnectionAwareExecutor {

	protected final DbConnection context;

	protected final MetadataReader next;

	protected BaseMetadataContext(DbConnection context, MetadataReader next) {
		this.context = context;
		this.next = next;
	}

	/** Prepares the stage before its first use; a stage that needs nothing keeps this. */
	public void initialize() throws Exception {
	}

	@Override
	public DbConnection getConnection() {
		return context;
	}

	@Override
	public MetadataReader getParent() {
		return next;
	}

	@Override
	public MetadataReader getNext() {
		return next;
	}

	@Override
	public void close() throws Exception {
		if (next != null) {
			next.close();
		}
	}

	@Override
	public CatalogMetadata[] getCatalogs() throws Exception {
		return next.getCatalogs();
	}

	@Override
	public SchemaMetadata[] getSchemas(String catalog) throws Exception {
		return next.getSchemas(catalog);
	}

	@Override
	public TableMetadata[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
		return next.getTables(catalog, schema, table, types);
	}

	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
		return next.getColumns(catalog, schema, table);
	}

	@Override
	public StatisticsMetadata[] getStatistics(String catalog, String schema, String table, int kind) throws Exception {
		return next.getStatistics(catalog, schema, table, kind);
	}

	@Override
	public IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception {
		return next.getIndexes(catalog, schema, table);
	}

	@Override
	public ProcedureMetadata[] getProcedures(String catalog, String schema, String procedure) throws Exception {
		return next.getProcedures(catalog, schema, procedure);
	}

	@Override
	public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
		return next.getProcedureParameters(catalog, schema, procedure);
	}

	@Override
	public QueryRequest createRequest(QueryStatement statement) throws Exception {
		return next.createRequest(statement);
	}

	/** A request for a command (a statement the executor rewrote), run as SQL of the command's kind. */
	public QueryRequest createRequest(CommandRequest command) throws Exception {
		return createRequest(new QueryStatement(command.getStatement(), command.getKind()));
	}

	@Override
	public void releaseRequest(QueryRequest request) throws Exception {
		next.releaseRequest(request);
	}

	@Override
	public ResultSetWrapper executeQuery(QueryRequest request, ColumnList2 parameters, int fetchSize) throws Exception {
		return next.executeQuery(request, parameters, fetchSize);
	}

	/** Runs a request with no parameters and gives its result. */
	public QueryResult executeQuery(QueryRequest request) throws Exception {
		return next.execute(request);
	}

	@Override
	public QueryResult execute(QueryRequest request) throws Exception {
		return executeQuery(request);
	}
}
