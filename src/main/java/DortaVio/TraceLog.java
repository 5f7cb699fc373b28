package DortaVio;

/**
 * The link of the metadata chain used in trace mode: it logs the metadata requests and the
 * queries that pass through it before handing them on. While one is in use, the engine's trace
 * messages ({@link #log(String)}) go to its connection's log.
 */
public class TraceLog extends FunctionScanner {
	private static volatile LogWriter traceWriter;

	public TraceLog(DbConnection connection, MetadataReader inner) {
		super(connection, inner);
		traceWriter = connection == null ? null : connection.getLogWriter();
	}

	/** Whether trace messages are written. */
	public static boolean isEnabled() {
		return traceWriter != null;
	}

	/** Writes a trace message to the log of the connection in trace mode. */
	public static void log(String message) {
		LogWriter writer = traceWriter;
		if (writer != null) {
			writer.log(3, "TRACE", message);
		}
	}

	@Override
	public TableMetadata[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
		log("getTables: catalog=" + catalog + ", schema=" + schema + ", table=" + table);
		return super.getTables(catalog, schema, table, types);
	}

	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
		log("getColumns: catalog=" + catalog + ", schema=" + schema + ", table=" + table);
		return super.getColumns(catalog, schema, table);
	}

	@Override
	public QueryRequest createRequest(QueryStatement statement) throws Exception {
		log("createRequest: " + statement);
		return super.createRequest(statement);
	}

	@Override
	public ResultSetWrapper executeQuery(QueryRequest request, ColumnList2 parameters, int fetchSize) throws Exception {
		log("executeQuery: " + request + ", fetchSize=" + fetchSize);
		return super.executeQuery(request, parameters, fetchSize);
	}
}
