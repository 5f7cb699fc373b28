package DortaVio;

/**
 * Base of the message digests: data goes in through updateBytes, the value comes out of
 * digestBytes, and reset starts over.
 */
public abstract class DigestBase implements Cloneable
{
	/** Size of the digest in bits. */
	protected int hashSizeBits;

	/** The value computed by the last final block. */
	protected byte[] hashValue;

	public abstract void reset() throws CryptoException2;

	protected abstract void updateBytes(byte[] data, int offset, int length);

	protected abstract byte[] digestBytes();

	public int getHashSize()
	{
		return hashSizeBits;
	}

	public byte[] getHash()
	{
		return hashValue == null ? null : hashValue.clone();
	}

	/** Hashes the given bytes and copies them to the output, if one is given. */
	public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset)
	{
		updateBytes(input, offset, length);
		if (output != null && (output != input || outputOffset != offset))
			System.arraycopy(input, offset, output, outputOffset, length);
		return length;
	}

	/** Hashes the last bytes and computes the value (see getHash); returns a copy of the input. */
	public byte[] transformFinalBlock(byte[] input, int offset, int length) throws CryptoException2
	{
		updateBytes(input, offset, length);
		hashValue = digestBytes();
		reset();
		byte[] copy = new byte[length];
		System.arraycopy(input, offset, copy, 0, length);
		return copy;
	}

	/** Computes the digest of the whole array and starts over. */
	public byte[] computeHash(byte[] data) throws CryptoException2
	{
		updateBytes(data, 0, data.length);
		hashValue = digestBytes();
		reset();
		return hashValue.clone();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
