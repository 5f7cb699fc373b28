package DortaVio;

/**
 * The protocol state of a connection of a protocol server.
 */
final class ServerProtocol extends Protocol
{
	private final AbstractConnection connection;
	private final ServerRegistry registry;

	public ServerProtocol(AbstractConnection connection, ServerRegistry registry)
	{
		this.connection = connection;
		this.registry = registry;
	}

	public ServerRegistry getRegistry()
	{
		return registry;
	}

	@Override
	public String getConnectionId()
	{
		return connection.getConnectionId();
	}
}
