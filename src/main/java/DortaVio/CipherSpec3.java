/*
 * Describes one cipher setup with a single 256-bit key length, a 512-bit IV length, 512-bit seed
 * and block sizes and one round, and builds encrypting or decrypting ciphers that share a
 * configurable start counter.
 */
package DortaVio;

/**
 * Cipher parameters with a configurable initial counter.
 */
public class CipherSpec3 extends BaseCipherParams
{
	/**
	 * This value is passed to each cipher created after it is set, so changing it leaves ciphers
	 * that already exist untouched.
	 */
	private long initialCounter = 0;

	public CipherSpec3()
	{
		keyLengths = new CipherSpec[] { new CipherSpec(256, 256, 0) };
		ivLengths = new CipherSpec[] { new CipherSpec(512, 512, 0) };
		seedBits = 512;
		blockBits = 512;
		keyBits = 256;
		rounds = 1;
	}

	public void setInitialCounter(long initialCounter)
	{
		this.initialCounter = initialCounter;
	}
	
	@Override
	public void setKeyBytes(byte[] key) 
	{
		this.keyBytes = (byte[]) key.clone();
	}

	@Override
	public void generateKey() throws CryptoException2 
	{
		setKey(Base64Codec2.randomBytes(keyBits / 8));
	}

	@Override
	public void generateKeyBytes() throws CryptoException2 
	{
		setKeyBytes(Base64Codec2.randomBytes(seedBits / 8));
	}

	@Override
	public Cipher2 createEncryptor(byte[] seed, byte[] key)
			throws CryptoException2 
	{
		return new EncryptingCipher(seed, key, blockSize, rounds, initialCounter);
	}

	@Override
	public Cipher2 createDecryptor(byte[] seed, byte[] key)
			throws CryptoException2 
	{
		return new DecryptingCipher(seed, key, blockSize, rounds, initialCounter);
	}
}
