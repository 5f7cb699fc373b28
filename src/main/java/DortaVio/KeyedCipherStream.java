package DortaVio;

/**
 * Encrypts or decrypts data in place using a key expanded into four words.
 */
class KeyedCipherStream extends BlockCipherBase {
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
		// The data array is both source and target, sized data.length, so results overwrite the
		// input.
		super(data, data.length, data.length, offset, count, desMode);
		// The key is packed into four words, and the key and IV are marked as set, so no further
		// setup is needed.
		XteaCipher.bytesToWords(key, roundKeys);
		keySet = true;
		ivSet = true;
	}

	/**
	 * Processes the current data with the expanded key.
	 */
	@Override
	protected void processBlock() throws Exception {
		// Modes 3 and 4 encrypt. Every other mode decrypts.
		if (cipherMode == 3 || cipherMode == 4)
			XxteaCipher.encryptBlock(block, roundKeys);
		else
			XxteaCipher.decryptBlock(block, roundKeys);
	}
}
