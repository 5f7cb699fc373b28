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
}
