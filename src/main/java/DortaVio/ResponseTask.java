package DortaVio;

/**
 * Sends packets made in advance (a greeting, an OK or an ERR packet).
 */
final class ResponseTask implements CommandResult
{
	private final byte[] packets;
	private final PacketSender sender;

	public ResponseTask(byte[] packets, PacketSender sender)
	{
		this.packets = packets;
		this.sender = sender;
	}

	@Override
	public void execute() throws RuntimeException
	{
		if (packets != null && packets.length > 0)
		{
			sender.send(packets);
		}
	}

	@Override
	public long getCount()
	{
		return -1;
	}
}
