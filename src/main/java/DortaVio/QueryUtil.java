package DortaVio;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

/**
 * What the REPLICATE status table keys its rows by: the text of a statement, the id made from it,
 * and the database and user of the connection that replicates. An instance tracks the status of
 * the statements a connection replicates: it reads the row of a statement from the status table of
 * the cache and writes it after each run.
 */
public final class QueryUtil {
	private static final String STATUS_TABLE_NAME = "CDATA_SYNC_STATUS";

	private Connection2 connection;
	private Context2 options;
	private MetadataReader statusTable;
	private TableRef2 table;
	private StatusRow record;

	private QueryUtil() {
	}

	/** A status tracker of a connection, over the status table of its cache. */
	public static QueryUtil create(Connection2 connection, Context2 options) throws Exception {
		QueryUtil tracker = new QueryUtil();
		tracker.connection = connection;
		tracker.options = options;
		tracker.statusTable = connection.getCacheContext(false);
		// the status table is a table of the cache database, not of the source's catalog and schema
		tracker.table = new TableRef2(STATUS_TABLE_NAME);
		return tracker;
	}

	/** The cache database that holds the status table. */
	public MetadataReader getStatusTable() {
		return statusTable;
	}

	/** What the rows of this connection are kept under as their source: its database. */
	public String getSourceName() {
		return databaseName(connection);
	}

	/** What the rows of this connection are kept under as their destination: its user. */
	public String getDestinationName() {
		return userName(connection);
	}

	/** Reads the row of a statement, if the status table has one. */
	public void load(JdbcConnection statement) throws Exception {
		record = null;
		if (tableExists()) {
			record = handler().fetchRows(statement, getSourceName(), getDestinationName());
		}
	}

	/** Whether the last statement loaded or written has a row. */
	public boolean hasRecord() {
		return record != null;
	}

	/** When the statement last ran (LastRunTime), or null. */
	public LobValue getLastModifiedTime() throws Exception {
		return toLobValue(record.getValue("LastRunTime"));
	}

	/** Up to when the rows were copied by the last run (LastModTime), or null. */
	public LobValue getLastRecordMaxTime() throws Exception {
		return toLobValue(record.getValue("LastModTime"));
	}

	/**
	 * Writes the row of a statement after a run, creating the status table when it has none.
	 * @param statement the REPLICATE statement
	 * @param modTime up to when the rows were copied (LastModTime)
	 * @param runTime when the statement ran (LastRunTime)
	 * @param status S on success, E on error
	 * @param info the message of the status
	 * @param affectedRows the rows written
	 * @param other other data
	 */
	public void writeStatus(JdbcConnection statement, LobValue modTime, LobValue runTime, String status,
			String info, int affectedRows, String other) throws Exception {
		StatusTableBase handler = handler();
		if (!tableExists()) {
			handler.create();
		}
		String key = StatusTableBase.queryText(statement);
		ColumnInfo2[] columns = statusTable.getColumns(table.getCatalog(), table.getSchema(), table.getName());
		Object[] values = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String name = columns[i].getName();
			Object value = null;
			if (name.equalsIgnoreCase("_id")) {
				value = documentId(replicateId(key), getSourceName(), getDestinationName());
			} else if (name.equalsIgnoreCase("ReplicateId")) {
				value = replicateId(key);
			} else if (name.equalsIgnoreCase("Source")) {
				value = getSourceName();
			} else if (name.equalsIgnoreCase("Destination")) {
				value = getDestinationName();
			} else if (name.equalsIgnoreCase("Query")) {
				value = key;
			} else if (name.equalsIgnoreCase("LastModTime")) {
				value = modTime == null ? null : new Timestamp(modTime.getTime());
			} else if (name.equalsIgnoreCase("LastRunTime")) {
				value = runTime == null ? null : new Timestamp(runTime.getTime());
			} else if (name.equalsIgnoreCase("Status")) {
				value = status;
			} else if (name.equalsIgnoreCase("Info")) {
				value = info;
			} else if (name.equalsIgnoreCase("AffectedRows")) {
				value = Integer.valueOf(affectedRows);
			} else if (name.equalsIgnoreCase("Other")) {
				value = other;
			}
			values[i] = value;
		}
		StatusRow row = new StatusRow(columns, values);
		row.setStatusTable(handler);
		row.setConnection(statement);
		if (handler.fetchRows(statement, getSourceName(), getDestinationName()) != null) {
			handler.updateRow(row);
		} else {
			handler.insertRow(row);
		}
		record = row;
	}

	private StatusTableBase handler() {
		return SyncStatusManager.latestHandler().createInstance(connection, statusTable, table, options);
	}

	private boolean tableExists() throws Exception {
		ColumnInfo2[] columns;
		try {
			columns = statusTable.getColumns(table.getCatalog(), table.getSchema(), table.getName());
		} catch (Exception e) {
			// a driver may fail on a missing table (SQLite's primary keys) instead of giving no columns
			return false;
		}
		return columns != null && columns.length > 0;
	}

	private static LobValue toLobValue(Object value) throws Exception {
		if (value == null) {
			return null;
		}
		if (value instanceof LobValue) {
			return (LobValue) value;
		}
		if (value instanceof Date) {
			return new LobValue((Date) value);
		}
		if (value instanceof Number) {
			// a database without a date type (SQLite) keeps the time as milliseconds
			return new LobValue(((Number) value).longValue());
		}
		return LobValue.parse(value.toString());
	}

	/** The database (catalog) the connection reads, or null. */
	public static String databaseName(Connection2 connection) {
		return connection == null ? null : connection.getCatalog();
	}

	/** The user of the connection, or null when it has none. */
	public static String userName(Connection2 connection) {
		return connection == null ? null : connection.getProperty("User");
	}

	/** The id of a replicated statement: a name-based UUID of its text. */
	public static String replicateId(String key) {
		return UUID.nameUUIDFromBytes((key == null ? "" : key).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** The id of a status row: the statement's id for a database and a user. */
	public static String documentId(String replicateId, String database, String user) {
		String text = replicateId + "|" + (database == null ? "" : database) + "|" + (user == null ? "" : user);
		return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** The SQL text of a statement. */
	public static String render(JoinVisitable statement) {
		return statement.toString();
	}

	/** A statement text as it is kept: trimmed, with each run of white space made one space. */
	public static String toText(String sql) {
		if (sql == null) {
			return null;
		}
		return sql.trim().replaceAll("\\s+", " ");
	}
}
