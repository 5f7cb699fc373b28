package DortaVio;

/**
 * Bytes to send to a client as one packet payload.
 */
final class BinaryData
{
	private final byte[] data;

	public BinaryData(byte[] data)
	{
		this.data = data == null ? new byte[0] : data;
	}

	public byte[] getBytes()
	{
		return data;
	}

	public long getLength()
	{
		return data.length;
	}
}
