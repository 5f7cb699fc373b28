package DortaVio;

import java.sql.Types;

/**
 * An old version of the REPLICATE status table, before the rows affected and other data were kept:
 * Source, Destination, Query, LastModTime, LastRunTime, Status and Info. It is read to move its
 * rows into the latest version.
 */
class StatusTableV3Handler extends StatusTableBase {
	private static final ColumnInfo2[] columns = {
		column(1, "Source", Types.VARCHAR, 4000, false),
		column(2, "Destination", Types.VARCHAR, 4000, false),
		column(3, "Query", Types.VARCHAR, 4000, false),
		column(4, "LastModTime", Types.TIMESTAMP, 20, false),
		column(5, "LastRunTime", Types.TIMESTAMP, 20, false),
		column(6, "Status", Types.VARCHAR, 1, false),
		column(7, "Info", Types.VARCHAR, 4000, false)
	};

	private Connection2 connectionInfo;
	private MetadataReader session;
	private TableRef2 table;

	@Override
	public boolean isActive() {
		return SyncStatusManager.latestHandler() instanceof StatusTableV3Handler;
	}

	@Override
	public boolean matchesColumns(ColumnInfo2[] otherColumns) {
		return matchesColumns(columns, otherColumns);
	}

	@Override
	public StatusTableBase createInstance(Connection2 connection, MetadataReader session, TableRef2 table,
			Context2 context) {
		StatusTableV3Handler instance = new StatusTableV3Handler();
		instance.connectionInfo = connection;
		instance.session = session;
		instance.table = table;
		return instance;
	}

	@Override
	public void dropTable() throws Exception {
		TableOps.drop(session, table);
	}

	@Override
	public StatusRow fetchRows(JdbcConnection connection, String source, String destination) throws Exception {
		ColumnList parameters = new ColumnList();
		String sql = "SELECT " + columnNames(columns) + " FROM " + table.qualifiedName()
				+ whereStatement(queryText(connection), source, destination, parameters);
		Object[] tuple = querySingleRow(session, sql, parameters);
		if (tuple == null) {
			return null;
		}
		StatusRow row = new StatusRow(columns, tuple);
		row.setStatusTable(this);
		row.setConnection(connection);
		return row;
	}

	/** The id columns are made from the statement, the rows affected and other data are unknown. */
	@Override
	public Object getColumnValue(String columnName, StatusRow row) throws Exception {
		if (columnName.equals("_id")) {
			return QueryUtil.documentId(QueryUtil.replicateId(row.getKey()), QueryUtil.databaseName(connectionInfo),
					QueryUtil.userName(connectionInfo));
		}
		if (columnName.equals("ReplicateId")) {
			return QueryUtil.replicateId(row.getKey());
		}
		if (columnName.equals("AffectedRows") || columnName.equals("Other")) {
			return null;
		}
		int index = indexOf(columns, columnName);
		if (index < 0) {
			throw new Exception("Unknown status table field.");
		}
		if (columnName.equals("Destination") && row.values[index] == null) {
			return QueryUtil.userName(connectionInfo);
		}
		return row.values[index];
	}
}
