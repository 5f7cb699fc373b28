package DortaVio;

/**
 * Sends packets to a client. Packets are numbered by the protocol: {@link #send} renumbers the
 * packets of a block of wire bytes, {@link #sendPacket} frames a payload.
 */
abstract class PacketSender
{
	protected final Protocol protocol;

	protected PacketSender(Protocol protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Writes bytes as they are.
	 */
	public abstract void write(byte[] data, int offset, int length);

	/**
	 * Writes whole packets, giving each the next sequence id.
	 */
	public void send(byte[] packets)
	{
		int pos = 0;
		while (pos + 4 <= packets.length)
		{
			int len = (packets[pos] & 0xff) | ((packets[pos + 1] & 0xff) << 8) | ((packets[pos + 2] & 0xff) << 16);
			packets[pos + 3] = protocol.nextSequence();
			pos += 4 + len;
		}
		write(packets, 0, packets.length);
	}

	/**
	 * Frames a payload as the next packet(s) and writes it.
	 */
	public void sendPacket(byte[] payload)
	{
		send(Packet.build((byte) 0, payload));
	}

	public Protocol getProtocol()
	{
		return protocol;
	}
}
