package DortaVio;

/**
 * A MySQL protocol packet: a 4-byte header (3-byte little-endian payload length and the sequence id)
 * and the payload.
 */
final class Packet
{
	/** The largest payload of one packet; longer payloads go on in the next packets. */
	public static final int MAX_PAYLOAD = 0xffffff;

	/** The bytes of the packet on the wire, header included. */
	public final int length;
	public final byte sequence;
	public final byte[] payload;

	public Packet(byte sequence, byte[] payload)
	{
		this.sequence = sequence;
		this.payload = payload;
		this.length = payload.length + 4;
	}

	/**
	 * Reads the first packet of a block of bytes.
	 *
	 * @param data the bytes received
	 * @param seed the scramble seed of the connection (not part of the packet)
	 * @return the packet, or null when the block does not hold all of it
	 */
	public static Packet parse(byte[] data, long seed)
	{
		if (data == null || data.length < 4)
		{
			return null;
		}
		int len = (data[0] & 0xff) | ((data[1] & 0xff) << 8) | ((data[2] & 0xff) << 16);
		if (data.length < len + 4)
		{
			return null;
		}
		byte[] payload = new byte[len];
		System.arraycopy(data, 4, payload, 0, len);
		return new Packet(data[3], payload);
	}

	/**
	 * A header with the sequence id; the length is filled in by {@link #build(byte[], byte[])}.
	 */
	public static byte[] createHeader(byte sequence)
	{
		return new byte[]{0, 0, 0, sequence};
	}

	/**
	 * The wire bytes of a payload after a header, split into packets of at most {@link #MAX_PAYLOAD} bytes.
	 */
	public static byte[] build(byte[] header, byte[] payload)
	{
		int seq = header[3] & 0xff;
		int count = payload.length / MAX_PAYLOAD + 1;
		byte[] out = new byte[payload.length + 4 * count];
		int src = 0;
		int dst = 0;
		for (int i = 0; i < count; i++)
		{
			int n = Math.min(MAX_PAYLOAD, payload.length - src);
			out[dst] = (byte) n;
			out[dst + 1] = (byte) (n >> 8);
			out[dst + 2] = (byte) (n >> 16);
			out[dst + 3] = (byte) (seq + i);
			System.arraycopy(payload, src, out, dst + 4, n);
			src += n;
			dst += n + 4;
		}
		return out;
	}

	public static byte[] build(byte sequence, byte[] payload)
	{
		return build(createHeader(sequence), payload);
	}
}
