package DortaVio;

public class AesGcmCipherSpec extends CipherBase3 {

	public AesGcmCipherSpec()
	{
		keySizes = new CipherSpec[] { new CipherSpec(128, 128, 0) };
		nonceSizes = new CipherSpec[] { new CipherSpec(64, Integer.MAX_VALUE -32, 32) };
		nonceBits = 64;
		tagBits = 64;
		keyBits = 128;
		this.mode = 1;
		this.flags = 1;
	}
	
	@Override
	public void generateKey() throws CryptoException2{
		
		byte[] key = Base64Codec2.randomBytes(this.keyBits/8);
		setKey(key);
	}

	@Override
	public void generateNonce() throws CryptoException2 {
		byte[] nonce = Base64Codec2.randomBytes(this.nonceBits/8);
		setNonce(nonce);
	}

	@Override
	public Cipher2 createEncryptor(byte[] s, byte[] c)
			throws CryptoException2 {
		return new EncryptingCipherStream(s, c, this.mode, this.flags, this.tagBits);
	}

	@Override
	public Cipher2 createDecryptor(byte[] s, byte[] c)
			throws CryptoException2 {
		return new KeyedCipherStream(s, c, this.mode, this.flags, this.tagBits);
	}

}
