package DortaVio;

/**
 * Base of the keyed hashes (HMAC): holds the key, the size of the value in bits and the value of the
 * last computation; subclasses hash the data in hashCore and compute the value in hashFinal.
 */
abstract class KeyedHashBase
{
	/** The key. */
	protected byte[] key = new byte[0];

	/** Size of the value in bits. */
	protected int hashSize;

	/** The value of the last computation. */
	protected byte[] hashValue;

	public abstract void setKey(byte[] key) throws CryptoException3;

	public byte[] getKey()
	{
		return key.clone();
	}

	public abstract void reset() throws CryptoException3;

	protected abstract void hashCore(byte[] data, int offset, int length) throws CryptoException3;

	protected abstract byte[] hashFinal() throws CryptoException3;

	/** Size of the value in bits. */
	public int getMacBits()
	{
		return hashSize;
	}

	/** Hashes more data. */
	public void update(byte[] data, int offset, int length) throws CryptoException3
	{
		hashCore(data, offset, length);
	}

	/** Computes the value of the data given so far and starts over. */
	public byte[] doFinal() throws CryptoException3
	{
		byte[] value = hashFinal();
		reset();
		return value;
	}

	/** Computes the value of the given data and starts over. */
	public byte[] compute(byte[] data) throws CryptoException3
	{
		hashCore(data, 0, data.length);
		return doFinal();
	}
}
