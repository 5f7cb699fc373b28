package DortaVio;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes a client sends and cuts them into packets; a payload split over several
 * packets (of 0xffffff bytes) is joined. The sequence id of every packet read is given to the protocol.
 */
final class PacketReader
{
	private final Protocol protocol;
	private byte[] buffer = new byte[0];
	private int count = 0;
	private long seed;

	public PacketReader(Protocol protocol)
	{
		this.protocol = protocol;
	}

	public void setSeed(long seed)
	{
		this.seed = seed;
	}

	public long getSeed()
	{
		return seed;
	}

	/**
	 * Adds received bytes.
	 *
	 * @throws PacketSizeException when a packet is larger than the protocol allows
	 */
	public synchronized void append(byte[] data, int offset, int length)
	{
		if (count + length > buffer.length)
		{
			byte[] b = new byte[Math.max(buffer.length * 2, count + length)];
			System.arraycopy(buffer, 0, b, 0, count);
			buffer = b;
		}
		System.arraycopy(data, offset, buffer, count, length);
		count += length;
		if (count >= 4)
		{
			int len = (buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8) | ((buffer[2] & 0xff) << 16);
			if (len > protocol.getMaxPacketSize())
			{
				count = 0;
				throw new PacketSizeException(Messages.format("The packet is larger than {0} bytes.", new Object[]{protocol.getMaxPacketSize()}));
			}
		}
	}

	/**
	 * The next whole packet, or null when more bytes are needed.
	 */
	public synchronized Packet next()
	{
		int pos = 0;
		ByteArrayOutputStream joined = null;
		byte seq = 0;
		while (true)
		{
			if (count - pos < 4)
			{
				return null;
			}
			int len = (buffer[pos] & 0xff) | ((buffer[pos + 1] & 0xff) << 8) | ((buffer[pos + 2] & 0xff) << 16);
			if (count - pos < len + 4)
			{
				return null;
			}
			seq = buffer[pos + 3];
			if (joined == null && len < Packet.MAX_PAYLOAD)
			{
				byte[] payload = new byte[len];
				System.arraycopy(buffer, pos + 4, payload, 0, len);
				consume(pos + 4 + len);
				protocol.setSequence(seq);
				return new Packet(seq, payload);
			}
			if (joined == null)
			{
				joined = new ByteArrayOutputStream();
			}
			joined.write(buffer, pos + 4, len);
			pos += 4 + len;
			if (len < Packet.MAX_PAYLOAD)
			{
				consume(pos);
				protocol.setSequence(seq);
				return new Packet(seq, joined.toByteArray());
			}
		}
	}

	private void consume(int n)
	{
		System.arraycopy(buffer, n, buffer, 0, count - n);
		count -= n;
	}
}
