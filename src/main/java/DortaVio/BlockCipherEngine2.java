package DortaVio;

class BlockCipherEngine2 extends CipherBase {

	/**
	 * Filled by expandKey below; 120 ints is the fixed capacity for the expanded schedule.
	 */
	private int[] roundKeys = new int[120];

	private int blockSize = BlockCipherCore2.DEFAULT_BLOCK_SIZE;
	private int roundCount = 10;

	BlockCipherEngine2(byte[] key, byte[] initVector, int mode, int padMode,
			int blockSz, int streamCount) {
		super(initVector, blockSz, blockSz, mode, padMode, streamCount);

		this.blockSize = blockSz;

		// expand the key into the round keys
		this.roundCount = BlockCipherCore2
				.expandKey(key, blockSz, roundKeys, new int[120]);
		// Both flags are set only after key expansion has produced roundCount.
		this.initialized = true;
		this.ready = true;
	}

	/**
	 * Apply a block transformation to the message data, update it in place.
	 */
	@Override
	protected void processBlock() throws Exception {
		// Transforms this.buffer in place with the expanded round keys.
		BlockCipherCore2.process(this.buffer, this.roundKeys, this.roundCount,
				this.blockSize);
	}
}
