package DortaVio;

/**
 * Base of the protocol server factories: knows which protocols it serves.
 */
abstract class ProtocolServer implements ProtocolHandlerFactory
{
	/**
	 * Whether the factory can create a server for the protocol.
	 */
	public abstract boolean supports(String protocolName);

	@Override
	public DatabaseServer create(String productName, String protocolName, ServerListener listener) throws SqlException
	{
		if (!supports(protocolName))
		{
			return null;
		}
		DatabaseServer server = createServer(productName, protocolName);
		if (server != null)
		{
			server.setServerListener(listener);
		}
		return server;
	}

	protected abstract DatabaseServer createServer(String productName, String protocolName) throws SqlException;
}
