package DortaVio;

/**
 *  Applies a keystream to byte arrays by XOR.
 */
public class KeystreamXor extends KeystreamBase {
	
	/**
	 * Xor the given value with a block of keystream.
	 * @param b The given value.
	 * @param kt A initialized KeyStream instance.
	 */
	static void xorWithKeystream(byte[] b, KeyStream kt) {
		// Takes b.length bytes from kt and XORs b in place, so applying the same keystream again
		// restores b. An empty array leaves b unchanged.
		byte[] k = new byte[b.length];
		kt.fill(k);
		
		for (int i = 0; i < b.length; i++) {
			b[i] ^= k[i];
		}
	}

	/**
	 * Xor the given value with a block of keystream.
	 * @param b The given value.
	 * @param kt A initialized KeyStream instance.
	 */
	static void xorWithKeystreamAlias(byte[] b, KeyStream kt) {
		xorWithKeystream(b, kt);
	}
}
