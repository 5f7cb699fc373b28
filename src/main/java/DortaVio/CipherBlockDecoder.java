package DortaVio;

class CipherBlockDecoder extends BlockProcessor {
	/** expanded key */
	private int[] keyTable = new int[40];

	/** lookup tables derived from the key */
	private int[] workTable = new int[1024];

	/**
	 * Creates a new 16-byte block decoder.
	 */
	CipherBlockDecoder(byte[] password, byte[] encrypted, int offset,
			int length, int lineLength)
	{
		super(encrypted, 16, 16, offset, length, lineLength);
		// Key tables are filled once here and reused for every block decoded.
		BlockCipher.expandKey(password, keyTable, workTable);
		blockMode = true;
		// Both flags are set after super() returns.
		paddingEnabled = true;
	}

	@Override
	protected void decodeBlock() throws Exception
	{
		BlockCipher.transform(block, this.keyTable, this.workTable);
	}
}
