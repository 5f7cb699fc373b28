package DortaVio;

/**
 * Encrypts or decrypts data in place using a key expanded into four words.
 */
class KeyedCipherStream extends EncrypterBase {
	private int[] roundKeys = new int[4];

	/**
	 * Constructs the encoder/decoder with the given key and source data.
	 * 
	 * @param key The key data.
	 * @param data The data to encrypt or decrypt. When finished, this contains
	 * encrypted or decrypted values.
	 * @param offset The index to start encrypting or decrypting at.
	 */
	KeyedCipherStream(byte[] key, byte[] data, int offset, int count,
			int desMode) {
		super(data, data.length, data.length, offset, count, desMode);
		BlockTransform.a(key, roundKeys);
		b = true;
		c = true;
	}

	/**
	 * Processes the current data with the expanded key.
	 */
	@Override
	protected void a() throws Exception {
		BlockTransform.b(g, roundKeys);
	}
}
