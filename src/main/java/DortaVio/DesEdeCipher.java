package DortaVio;

/** 3DES cipher provider. */
public class DesEdeCipher extends DesEdeBase {
	/** constructor */
	public DesEdeCipher() {
		CipherSpec[] temp = new CipherSpec[]{new CipherSpec(128, 192, 64)};
		keySpecs = temp;
		keyBits = 128;
		blockBits = 64;
		feedbackSize = 64;
	}

	/** sets the key, then adjusts the parity of each 8-byte part */
	@Override
	public void setKey(byte[] key) throws CryptoException2 {
		super.setKey(key);
		// Parity is set in place on the caller's array, 8 bytes at a time, after the base class
		// has seen the key.
		adjustParity(key, 0);
		adjustParity(key, 8);
		// Only a 24-byte key has a third part.
		if (key.length == 24)
			adjustParity(key, 16);
	}

	/** create 3DES encryption cipher */
	@Override
	public Cipher2 createEncryptor(byte[] key, byte[] noncePrefix)
			throws CryptoException2 {
		return new DesEdeEngine(key, noncePrefix, effectiveKeyBits, effectiveIvBits, feedbackSize);
	}

	/** create 3DES decryption cipher */
	@Override
	public Cipher2 createDecryptor(byte[] key, byte[] noncePrefix)
			throws CryptoException2 {
		return new DesEdeDecryptor(key, noncePrefix, effectiveKeyBits, effectiveIvBits, feedbackSize);
	}
}
