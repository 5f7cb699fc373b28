/*
 * Describes a block cipher fixed at a 256-bit block and a 512-bit key, and builds encryptor and
 * decryptor transforms from a key, an IV, the inherited cipher mode and padding mode 1.
 */
package DortaVio;

public class CipherParameterSet2 extends BlockCipherSpec
{
	/**
	 * Private and never changed in this class, so every transform built here receives 0.
	 */
	private long counter = 0L;
	
	public CipherParameterSet2()
	{
		blockSizes = new KeySizeRange[] { new KeySizeRange(256, 256, 0) };
		keySizes = new KeySizeRange[] { new KeySizeRange(512, 512, 0) };
		keySize = 512;
		defaultKeySize = 512;
		blockSize = 256;
		paddingMode = 1;
	}

	@Override
	public void setKey(byte[] key)
	{
		this.key = ((byte[])(byte[])key.clone());
	}

	@Override
	public void generateKey()
	throws ResetException
	{
		// 256 / 8 gives 32 random bytes, which are stored as the IV through setIv.
		byte[] key = TlsUtils.randomBytes(blockSize / 8);
		setIv(key);
	}

	@Override
	public void generateMacKey() 
	throws ResetException
	{
		byte[] mac = TlsUtils.randomBytes(keySize / 8);
		this.setKey(mac);
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] iv) 
	throws ResetException
	{
		return new BlockEncryptor(key, iv, 
				cipherMode, paddingMode, counter);
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] iv) 
	throws ResetException
	{
		return new BlockDecryptor(key, iv, 
				cipherMode, paddingMode, counter);
	}
}
