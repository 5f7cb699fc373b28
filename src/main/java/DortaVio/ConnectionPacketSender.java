package DortaVio;

/**
 * Sends packets over the socket of a connection.
 */
final class ConnectionPacketSender extends PacketSender
{
	private final AbstractConnection connection;

	public ConnectionPacketSender(AbstractConnection connection, Protocol protocol)
	{
		super(protocol);
		this.connection = connection;
	}

	@Override
	public void write(byte[] data, int offset, int length)
	{
		if (offset == 0 && length == data.length)
		{
			connection.send(data, 1);
		}
		else
		{
			byte[] b = new byte[length];
			System.arraycopy(data, offset, b, 0, length);
			connection.send(b, 1);
		}
	}
}
