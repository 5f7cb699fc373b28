package DortaVio;

/**
 * Key strength of WinZip AES encryption: 128, 192 or 256 bit keys (modes 1,
 * 2 and 3), with salts of 8, 12 and 16 bytes.
 */
class AesKeyStrength {

	private int keyBits;

	/**
	 * @param keyLength the mode (1, 2, 3) or the key length in bits (128, 192, 256)
	 */
	public AesKeyStrength(int keyLength) {
		if (keyLength >= 1 && keyLength <= 3) {
			keyBits = 64 + 64 * keyLength;
		}
		else if (keyLength == 128 || keyLength == 192 || keyLength == 256) {
			keyBits = keyLength;
		}
		else {
			throw new IllegalArgumentException("Invalid AES key strength: " + keyLength);
		}
	}

	/** The WinZip AES mode: 1, 2 or 3. */
	public int getMode() {
		return (keyBits - 64) / 64;
	}

	/** Key length in bytes. */
	public int getKeyLength() {
		return keyBits / 8;
	}

	/** Salt length in bytes. */
	public int getSaltLength() {
		return keyBits / 16;
	}
}
