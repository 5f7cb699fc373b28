package DortaVio;

/**
 * A command a client sent to the server, as given to a command handler.
 */
final class ServerCommand
{
	private final BindPacket packet;
	private final String connectionId;

	public ServerCommand(String connectionId, BindPacket packet)
	{
		this.connectionId = connectionId;
		this.packet = packet;
	}

	public BindPacket getPacket()
	{
		return packet;
	}

	public String getConnectionId()
	{
		return connectionId;
	}

	public int getCommand()
	{
		return packet.getCommand();
	}
}
