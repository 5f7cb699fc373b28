/*
 * Runs a Salsa20Engine, initialized from key, IV, counter, rounds and variant, under the block
 * cipher base; the base's flags are set so it counts as keyed and ready.
 */
package DortaVio;

class StreamWrapper extends BlockCipherBase
{
	private Salsa20Engine cipherState = new Salsa20Engine();

	StreamWrapper(byte[] key, byte[] iv, int mode, int padding, long counter, int rounds, int variant)
		throws CryptoException2
	{
		super(iv, 64, 64, mode, padding, 64);
		cipherState.init(key, iv, counter, rounds, variant);
		hasKey = true;
		hasIv = true;
		ready = true;
	}

	@Override
	protected void processBlock()
		throws Exception
	{
		cipherState.processBytes(block);
	}
}
