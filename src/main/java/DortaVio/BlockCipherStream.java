/*
 * Builds a CipherBase stream whose block step runs BlockCipherCore over the current block. It uses
 * a 32-word key schedule that the constructor expands once, then marks key and cipher ready so the
 * base can process blocks with no further setup.
 */
package DortaVio;

class BlockCipherStream extends CipherBase
{
	private int[] keySchedule;

	BlockCipherStream(byte[] key, byte[] ivector, int mode, int openType, int closeType)
	{
		super(ivector, 8, 8, mode, openType, closeType);
		keySchedule = new int[32];
		BlockCipherCore.expandKey(key, 0, keySchedule);
		keyInitialized = true;
		cipherReady = true;
	}

	@Override
	protected void process()
			throws Exception
	{
		BlockCipherCore.processBlock(block, keySchedule);
	}
}
