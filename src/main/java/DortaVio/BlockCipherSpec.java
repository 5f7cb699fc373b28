/*
 * Symmetric cipher settings fixed at a 256-bit block and a 512-bit key. The encryptor and
 * decryptor are tweaked transforms built from the key, IV, padding, mode and the stored seed.
 */
package DortaVio;

public class BlockCipherSpec extends SymmetricCipherBase
{
	private long seed = 0;

	public BlockCipherSpec()
	{
		// Each range has equal minimum and maximum and a zero step, so only one size is legal.
		legalBlockSizes = new KeySizes[]{new KeySizes(256, 256, 0)};
		legalKeySizes = new KeySizes[]{new KeySizes(512, 512, 0)};
		keySize = 512;
		feedbackSize = 512;
		blockSize = 256;
		mode = 1;
	}

	/**
	 * The seed is read only when a transform is created, so it must be set before createEncryptor
	 * or createDecryptor.
	 */
	public void setSeed(long a_seed_l)
	{
		seed = a_seed_l;
	}

	@Override
	public void setKey(byte[] a_keyValue)
	{
		// Cloning means later changes to the caller's array leave the key unchanged.
		keyValue = (byte[])a_keyValue.clone();
	}

	@Override
	public void generateIV() throws CryptoException4
	{
		// Sizes are in bits, so 256 / 8 gives a 32-byte IV and the 512-bit key below gives 64
		// bytes.
		setIV(RandomBytes.generate(blockSize / 8));
	}

	@Override
	public void generateKey() throws CryptoException4
	{
		setKey(RandomBytes.generate(keySize / 8));
	}

	@Override
	public CryptoTransform createEncryptor(byte[] a_key, byte[] a_iv) throws CryptoException4
	{
		return new TweakedEncryptTransform(a_key, a_iv, padding, mode, seed);
	}

	@Override
	public CryptoTransform createDecryptor(byte[] a_key, byte[] a_iv) throws CryptoException4
	{
		return new TweakedDecryptTransform(a_key, a_iv, padding, mode, seed);
	}
}
