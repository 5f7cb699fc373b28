package DortaVio;

/**
 * Keystream of the PKZIP traditional encryption: key bytes derived from the
 * password, advanced with each plain byte.
 */
class KeyStream {

	private SeedMixer keys;

	/**
	 * @param password the password bytes
	 */
	public KeyStream(byte[] password) {
		keys = new SeedMixer(password);
	}

	/** The next key byte (XORed with the next plain byte). */
	public byte nextKeyByte() {
		return keys.nextByte();
	}

	/** Advances the keys with a plain byte. */
	public void update(byte plain) {
		keys.mixByte(plain);
	}

	/** Fills k with key bytes, advancing the keys with each key byte. */
	public void fill(byte[] k) {
		for (int i = 0; i < k.length; i++) {
			k[i] = nextKeyByte();
			update(k[i]);
		}
	}
}
