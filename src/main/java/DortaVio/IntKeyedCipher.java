/*
 * Block cipher whose constructor expands the key into 32 round-key ints and marks key and IV as
 * loaded. prepareKey runs CipherRounds over the current block with those round keys.
 */
package DortaVio;

class IntKeyedCipher extends BlockCipherBase {
	private int[] roundKeys = new int[32];

	IntKeyedCipher(byte[] key, byte[] iv, int feedbackSize, int paddingID, int cipherMode) {
		super(iv, 8, 8, feedbackSize, paddingID, cipherMode);
		CipherRounds.expandKey(key, 0, roundKeys);
		this.keyLoaded = true;
		this.ivLoaded = true;
	}

	@Override
	protected void prepareKey() throws Exception {
		CipherRounds.processBlock(this.block, roundKeys);
	}

}
