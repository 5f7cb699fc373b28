package DortaVio;

/**
 * Receives the events of a database protocol server: messages, data, and the connections
 * being opened, closed and changed.
 */
interface ServerListener
{
	void onMessage(String messageText, int messageCode, String severity, String connectionId);

	void onData(Object data, String connectionId);

	void onConnecting(String connectionId, int connectCode, boolean[] accept);

	void onConnected(String connectionId, int code, String description);

	void onDisconnected(String connectionId, int code, String description);

	void onConnectionEvent(String connectionId, int code, String description);

	/**
	 * A statement of a connection has been run (sent as a message of verbosity 2).
	 */
	default void notifyStatement(String connectionId, String database, CommandInfo command)
	{
		onMessage((database == null ? "" : "[" + database + "] ") + command.getName(), 2, "INFO", connectionId);
	}

	/**
	 * The thread of a connection has changed (a transaction or lock began or ended).
	 */
	default void notifyThread(String connectionId)
	{
		onConnectionEvent(connectionId, 0, "thread");
	}
}
