package DortaVio;

import java.sql.Types;

/**
 * The first version of the REPLICATE status table, kept by statement only: Query, LastModTime,
 * LastRunTime, Status and Info. It is read to move its rows into the latest version.
 */
class StatusTableV4Handler extends StatusTableBase {
	private static final ColumnInfo2[] columns = {
		column(1, "Query", Types.VARCHAR, 4000, false),
		column(2, "LastModTime", Types.TIMESTAMP, 20, false),
		column(3, "LastRunTime", Types.TIMESTAMP, 20, false),
		column(4, "Status", Types.VARCHAR, 1, false),
		column(5, "Info", Types.VARCHAR, 4000, false)
	};

	private Connection2 connectionInfo;
	private MetadataReader session;
	private TableRef2 table;

	@Override
	public boolean isActive() {
		return SyncStatusManager.latestHandler() instanceof StatusTableV4Handler;
	}

	@Override
	public boolean matchesColumns(ColumnInfo2[] otherColumns) {
		return matchesColumns(columns, otherColumns);
	}

	@Override
	public StatusTableBase createInstance(Connection2 connection, MetadataReader session, TableRef2 table,
			Context2 context) {
		StatusTableV4Handler instance = new StatusTableV4Handler();
		instance.connectionInfo = connection;
		instance.session = session;
		instance.table = table;
		return instance;
	}

	@Override
	public void dropTable() throws Exception {
		TableOps.drop(session, table);
	}

	/** The row of the statement; this version has no source and destination. */
	@Override
	public StatusRow fetchRows(JdbcConnection connection, String source, String destination) throws Exception {
		ColumnList parameters = new ColumnList();
		parameters.add(new Param("p1", Types.VARCHAR, queryText(connection)));
		String sql = "SELECT " + columnNames(columns) + " FROM " + table.qualifiedName() + " WHERE Query = @p1";
		Object[] tuple = querySingleRow(session, sql, parameters);
		if (tuple == null) {
			return null;
		}
		StatusRow row = new StatusRow(columns, tuple);
		row.setStatusTable(this);
		row.setConnection(connection);
		return row;
	}

	/** The id columns are made from the statement, the destination is the user; the rest not kept is unknown. */
	@Override
	public Object getColumnValue(String columnName, StatusRow row) throws Exception {
		if (columnName.equals("_id")) {
			return QueryUtil.documentId(QueryUtil.replicateId(row.getKey()), QueryUtil.databaseName(connectionInfo),
					QueryUtil.userName(connectionInfo));
		}
		if (columnName.equals("ReplicateId")) {
			return QueryUtil.replicateId(row.getKey());
		}
		if (columnName.equals("Destination")) {
			return QueryUtil.userName(connectionInfo);
		}
		if (columnName.equals("Source") || columnName.equals("AffectedRows") || columnName.equals("Other")) {
			return null;
		}
		int index = indexOf(columns, columnName);
		if (index < 0) {
			throw new Exception("Unknown status table field.");
		}
		return row.values[index];
	}
}
