package DortaVio;

/**
 * The settings of one client connection of a protocol server: where the client comes from,
 * the database it uses, the server's catalog of users and databases, the greeting (server version)
 * and the scrambler of its login.
 */
final class ConnectionInfo
{
	/**
	 * Logs users in to an outside system and tracks their sessions.
	 */
	interface SessionTracker
	{
		void login(String connectionKey, String userName, byte[] authData) throws Exception;

		void addSession(String connectionId, String userName);

		void removeSession(String connectionId, String userName);
	}

	public String host;
	public String port;
	public String database;

	/** The users and databases of the server. */
	public DatabaseCatalog catalog;
	/** The server version sent in the greeting. */
	public String greeting;
	/** The authentication plugin the scrambler is configured with. */
	public String scrambleConfig = Scrambler.NATIVE_PASSWORD;
	public Scrambler scrambler;
	/** The outside session manager; null when the server checks the passwords itself. */
	public SessionTracker sessionManager;
	/** The counters of the server; null when it keeps none. */
	public ServerStatistics statistics;

	public ConnectionInfo(String host, String port, String database)
	{
		this.host = host;
		this.port = port;
		this.database = database;
	}

	public ConnectionInfo(DatabaseCatalog catalog, String greeting)
	{
		this.catalog = catalog;
		this.greeting = greeting;
	}

	public String getHost()
	{
		return host;
	}

	public String getPort()
	{
		return port;
	}

	public String getDatabase()
	{
		return database;
	}
}
