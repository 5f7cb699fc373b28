package DortaVio;

/**
 * Receives the events and data of a connection for its server.
 */
interface ServerEventListener
{
	void onEvent(String eventName);

	void onData(byte[] data, String eventName, String className, String location, String catId, boolean[] shuttingDown);
}
