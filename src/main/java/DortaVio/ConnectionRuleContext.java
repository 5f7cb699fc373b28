package DortaVio;

/**
 * What normalization rules read from the connection: its metadata.
 */
public class ConnectionRuleContext implements JoinContext {

	private final Connection2 connection;

	public ConnectionRuleContext(Connection2 connection) {
		this.connection = connection;
	}

	public Connection2 getConnection() {
		return connection;
	}

	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
		return connection.getExecutor().getColumns(catalog, schema, table);
	}
}
