package DortaVio;

/**
 * Creates the protocol server of a remoting session for a protocol name.
 */
interface ProtocolHandlerFactory
{
	/**
	 * @param productName the product served
	 * @param protocolName the protocol (MYSQL, TDS)
	 * @param listener the listener of the server's events
	 * @return the server, or null when the protocol is not supported
	 */
	DatabaseServer create(String productName, String protocolName, ServerListener listener) throws SqlException;
}
