/*
 * Builds an AeadDecryptBase stream whose block step runs KeyedCipherCore over the current block.
 * It uses 16 key words and a 16-byte IV array, both filled by the key expansion, whose return
 * value sets the round count.
 */
package DortaVio;

class KeyedBlockStream extends AeadDecryptBase
{
	private int[] keyWords;

	private int rounds;

	private byte[] iv;

	KeyedBlockStream(byte[] key, byte[] ivector, int mode, int openType, int closeType)
	{
		super(ivector, 8, 8, mode, openType, closeType);
		keyWords = new int[16];
		iv = new byte[16];
		rounds = 16;
		rounds = KeyedCipherCore.expandKey(key, keyWords, iv);
		keyInitialized = true;
		cipherReady = true;
	}

	@Override
	protected void process()
			throws Exception
	{
		// Modes 3 and 4 run the reverse transform, and every other mode runs the forward one.
		if ((mode == 4) || (mode == 3))
		{
			KeyedCipherCore.processReverse(block, keyWords, iv, rounds);
		}
		else
		{
			KeyedCipherCore.processForward(block, keyWords, iv, rounds);
		}
	}
}
