package DortaVio;

/**
 * A protocol server that can send a message to its connected clients.
 */
interface BroadcastHandler
{
	/**
	 * Sends a message to the connections of a user (every user when null) that hold the privilege.
	 */
	void broadcast(String user, String message, Privilege privilege) throws Exception;
}
