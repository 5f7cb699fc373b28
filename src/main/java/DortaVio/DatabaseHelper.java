package DortaVio;

/**
 * Answers questions about the databases of a connection: whether it has one selected and which.
 */
final class DatabaseHelper
{
	private final ConnectionContext context;

	public DatabaseHelper(ConnectionContext context)
	{
		this.context = context;
	}

	/**
	 * The current database of the connection, or null.
	 */
	public String getCurrentDatabase()
	{
		if (context instanceof SessionMonitor)
		{
			return ((SessionMonitor) context).getDatabase();
		}
		return null;
	}

	public boolean hasCurrentDatabase()
	{
		return getCurrentDatabase() != null;
	}
}
