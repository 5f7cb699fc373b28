package DortaVio;

/**
 * A row of a REPLICATE status table, with the columns of the version of the table it was read
 * from. Its values are asked for by column name through that version, so a row of an old version
 * can be written into the latest one.
 */
public class StatusRow {
	public final ColumnInfo2[] columns;
	public final Object[] values;
	private StatusTableBase statusTable;
	private JdbcConnection connection;

	public StatusRow(ColumnInfo2[] columns, Object[] values) {
		this.columns = columns;
		this.values = values;
	}

	public StatusTableBase getStatusTable() {
		return statusTable;
	}

	public void setStatusTable(StatusTableBase statusTable) {
		this.statusTable = statusTable;
	}

	/** The REPLICATE statement the row was read for. */
	public JdbcConnection getConnection() {
		return connection;
	}

	public void setConnection(JdbcConnection connection) {
		this.connection = connection;
	}

	/** The value of a column of the latest version, as the version of the row gives it. */
	public Object getValue(String columnName) throws Exception {
		return statusTable.getColumnValue(columnName, this);
	}

	/** What the row is kept under: the text of the statement (the Query column). */
	public String getKey() throws Exception {
		Object query = getValue("Query");
		return query == null ? null : query.toString();
	}
}
