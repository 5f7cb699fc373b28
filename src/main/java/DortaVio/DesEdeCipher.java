package DortaVio;

/** 3DES cipher provider. */
public class DesEdeCipher extends DesEdeBase {
	/** constructor */
	public DesEdeCipher() {
		CipherSpec[] temp = new CipherSpec[]{new CipherSpec(128, 192, 64)};
		keySizes = temp;
		keySize = 128;
		blockSize = 64;
		feedbackSize = 64;
	}

	/** sets the key, then adjusts the parity of each 8-byte part */
	@Override
	public void setKey(byte[] key) throws CryptoException2 {
		super.setKey(key);
		adjustParity(keyData, 0);
		adjustParity(keyData, 8);
		if (keyData.length == 24)
			adjustParity(keyData, 16);
	}

	/** create 3DES encryption cipher */
	@Override
	public Cipher2 createEncryptor(byte[] key, byte[] noncePrefix)
			throws CryptoException2 {
		return new DesEdeEncryptor(key, noncePrefix, mode, padding, feedbackSize);
	}

	/** create 3DES decryption cipher */
	@Override
	public Cipher2 createDecryptor(byte[] key, byte[] noncePrefix)
			throws CryptoException2 {
		return new DesEdeEngine(key, noncePrefix, mode, padding, feedbackSize);
	}
}
