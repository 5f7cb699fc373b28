/*
 * Block cipher over a slice of data, with an engine keyed by the seed. It encrypts with padding
 * and block chaining, and initCipher binds the engine to the base cipher.
 */
package DortaVio;

class SeededBlockCipher extends BlockCipherBase {
	private CipherEngine engine;

	SeededBlockCipher(byte[] seed, byte[] data, int offset, int length) {
		super(data, 8, 8, offset, length, 8);
		engine = new CipherEngine();
		engine.setKey(seed);
		usePadding = true;
		forEncryption = true;
		chainBlocks = true;
	}

	@Override
	protected void initCipher() throws Exception {
		CipherSetup.bind(cipher, engine);
	}
}
