/*
 * Block cipher mode with 8-byte blocks and IV. The constructor expands the key once into 32 round
 * keys and marks the key and IV as set; processBlock encrypts for mode values 3 and 4 and
 * otherwise decrypts.
 */
package DortaVio;

class KeyedBlockMode extends BlockCipherBase {
	private int[] roundKeys = new int[32];

	KeyedBlockMode(byte[] key,
			       byte[] iv,
			       int    cipherModeType,
			       int    dataInputMode,
			       int    dataOutputMode) {
		super(iv, 8, 8, cipherModeType, dataInputMode, dataOutputMode);
		BlockCipherCore.expandKey(key, 0, roundKeys);

		keySet = true;
		ivSet = true;
	}

	@Override
	protected void processBlock() throws java.lang.Exception {
		if ((cipherMode == 4) ||
			(cipherMode == 3)) {
			BlockCipherCore.encryptBlock(block, roundKeys);
		} else {
			BlockCipherCore.decryptBlock(block, roundKeys);
		}
	}
}
