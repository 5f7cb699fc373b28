package DortaVio;

/**
 * Hands a connection to code that must not close it.
 */
public class ConnectionWrapper {
	private final Connection2 connection;

	public ConnectionWrapper(Connection2 connection) {
		this.connection = connection;
	}

	public Connection2 getConnection() {
		return connection;
	}
}
