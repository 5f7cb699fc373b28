/*
 * Sets the key and IV size tables and bit sizes in its constructor, fills the key and IV with
 * random bytes sized from those fields, and builds encrypting or decrypting streams from supplied
 * byte arrays using the same effective sizes.
 */
package DortaVio;

public class AesGcmCipherSpec extends CipherBase3 {

	public AesGcmCipherSpec()
	{
		keySpecs = new CipherSpec[] { new CipherSpec(128, 128, 0) };
		ivSpecs = new CipherSpec[] { new CipherSpec(64, Integer.MAX_VALUE -32, 32) };
		ivBits = 64;
		blockBits = 64;
		keyBits = 128;
		this.effectiveKeyBits = 1;
		this.effectiveIvBits = 1;
	}
	
	@Override
	public void generateKey() throws CryptoException2{
		
		// keyBits is 128 here, so this draws 16 random bytes.
		byte[] key = Base64Codec2.randomBytes(this.keyBits/8);
		setKey(key);
	}

	@Override
	public void generateIv() throws CryptoException2 {
		// ivBits is 64 here, giving an 8-byte nonce.
		byte[] nonce = Base64Codec2.randomBytes(this.ivBits/8);
		setIv(nonce);
	}

	@Override
	public Cipher2 createEncryptor(byte[] s, byte[] c)
			throws CryptoException2 {
		return new EncryptingCipherStream(s, c, this.effectiveKeyBits, this.effectiveIvBits, this.blockBits);
	}

	@Override
	public Cipher2 createDecryptor(byte[] s, byte[] c)
			throws CryptoException2 {
		return new KeyedCipherStream(s, c, this.effectiveKeyBits, this.effectiveIvBits, this.blockBits);
	}

}
