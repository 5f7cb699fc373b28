package DortaVio;

/**
 * Finds the handle that runs the statements of a database, and keeps the command handlers
 * registered with the server.
 */
interface QueryEngine
{
	void register(String requestName, CommandHandler handler);

	CommandHandler getHandler(String requestName);

	/**
	 * The handle of a database: its own handle when it has one, else a new one for its connection string;
	 * null when the database has neither.
	 */
	DatabaseHandle getHandle(DatabaseObject database) throws Exception;
}
