package DortaVio;

import java.sql.Types;

/**
 * The latest version of the REPLICATE status table: each row has its own id (_id, from the
 * statement, database and user), the id of the statement (ReplicateId), the source and destination,
 * the statement text, the time of the last modified row copied and of the last run, the status
 * (S or E), its message, the rows affected and other data. It is the version that is created and
 * written.
 */
class StatusTableV1Handler extends StatusTableBase {
	private static final ColumnInfo2[] columns = {
		column(1, "_id", Types.VARCHAR, 255, true),
		column(2, "ReplicateId", Types.VARCHAR, 255, false),
		column(3, "Source", Types.VARCHAR, 4000, false),
		column(4, "Destination", Types.VARCHAR, 4000, false),
		column(5, "Query", Types.VARCHAR, 4000, false),
		column(6, "LastModTime", Types.TIMESTAMP, 20, false),
		column(7, "LastRunTime", Types.TIMESTAMP, 20, false),
		column(8, "Status", Types.VARCHAR, 1, false),
		column(9, "Info", Types.VARCHAR, 4000, false),
		column(10, "AffectedRows", Types.INTEGER, 11, false),
		column(11, "Other", Types.VARCHAR, 4000, false)
	};

	private MetadataReader session;
	private TableRef2 table;

	@Override
	public boolean isActive() {
		return SyncStatusManager.latestHandler() instanceof StatusTableV1Handler;
	}

	@Override
	public boolean matchesColumns(ColumnInfo2[] otherColumns) {
		return matchesColumns(columns, otherColumns);
	}

	@Override
	public StatusTableBase createInstance(Connection2 connection, MetadataReader session, TableRef2 table,
			Context2 context) {
		StatusTableV1Handler instance = new StatusTableV1Handler();
		instance.session = session;
		instance.table = table;
		return instance;
	}

	@Override
	public void dropTable() throws Exception {
		TableOps.drop(session, table);
	}

	@Override
	public void create() throws Exception {
		CreateTableStatement create = new CreateTableStatement(null);
		create.setTable(table);
		ColumnList<ColumnMeta2> meta = new ColumnList<ColumnMeta2>();
		for (ColumnInfo2 column : columns) {
			ColumnMeta2 item = TableOps.toColumnMeta(column);
			item.included = true;
			meta.add(item);
		}
		create.setColumns(meta);
		execute(session, create.toString(), null);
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

	@Override
	public Object getColumnValue(String columnName, StatusRow row) throws Exception {
		int index = indexOf(columns, columnName);
		if (index < 0) {
			throw new Exception("Unknown status table field.");
		}
		return row.values[index];
	}

	/** Writes a row of any version as a new row. */
	@Override
	public void insertRow(StatusRow row) throws Exception {
		ColumnList parameters = new ColumnList();
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			names.append(i > 0 ? ", " : "").append(IdentifierQuoter.DEFAULT.quote(columns[i].getName()));
			values.append(i > 0 ? ", " : "").append("@p").append(i + 1);
			parameters.add(new Param("p" + (i + 1), columns[i].getDataType(), row.getValue(columns[i].getName())));
		}
		execute(session, "INSERT INTO " + table.qualifiedName() + " (" + names + ") VALUES (" + values + ")",
				parameters);
	}

	/** Replaces the values of the row of the same id with those of a row of any version. */
	@Override
	public void updateRow(StatusRow row) throws Exception {
		ColumnList parameters = new ColumnList();
		StringBuilder sets = new StringBuilder();
		for (int i = 1; i < columns.length; i++) {
			sets.append(i > 1 ? ", " : "").append(IdentifierQuoter.DEFAULT.quote(columns[i].getName())).append(" = @p")
					.append(i + 1);
			parameters.add(new Param("p" + (i + 1), columns[i].getDataType(), row.getValue(columns[i].getName())));
		}
		parameters.add(new Param("p1", Types.VARCHAR, row.getValue(columns[0].getName())));
		execute(session, "UPDATE " + table.qualifiedName() + " SET " + sets + " WHERE "
				+ IdentifierQuoter.DEFAULT.quote(columns[0].getName()) + " = @p1", parameters);
	}
}
