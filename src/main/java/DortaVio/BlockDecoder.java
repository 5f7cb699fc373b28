/*
 * Builds a decoding table from the given table bytes once, at construction, and marks itself ready
 * and done. decodeBlock then decodes the input using that table, the length buildTable returned
 * and the nibbles offset.
 */
package DortaVio;

class BlockDecoder extends AeadEncryptBase
{
	private int[] bits = new int[120];
	private int offset = HuffmanCodec.DEFAULT_SIZE;
	private int decodedLength = 10;

	BlockDecoder(byte[] table, byte[] input, int inOfs, int inLen, int nibbles,
		int nativeMode)
	{
		super(input, nibbles, nibbles, inOfs, inLen, nativeMode);
		this.offset = nibbles;
		decodedLength = HuffmanCodec.buildTable(table, nibbles, bits, new int[120]);
		this.ready = true;
		this.done = true;
	}

	@Override
	protected void decodeBlock() throws Exception
	{
		HuffmanCodec.decode(input, bits, decodedLength, offset);
	}
}
