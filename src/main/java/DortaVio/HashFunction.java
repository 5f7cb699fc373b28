package DortaVio;

import java.security.MessageDigest;

/**
 * Base of the hash functions of the key derivation: data goes in through hashCore, the value
 * comes out of hashFinal, and initialize starts over.
 */
public abstract class HashFunction
{
	protected int hashSize;
	protected byte[] hashValue;

	/**
	 * Creates the hash function of the given name (SHA1, SHA224, SHA256, SHA384, SHA512, MD5).
	 */
	public static HashFunction create(String name) throws CryptoException4
	{
		return new JdkHash(name);
	}

	protected abstract void hashCore(byte[] data, int offset, int length) throws CryptoException4;

	protected abstract byte[] hashFinal() throws CryptoException4;

	public abstract void initialize() throws CryptoException4;

	/** Size of the hash in bits. */
	public int getHashSize()
	{
		return hashSize;
	}

	/** The hash computed by the last final block. */
	public byte[] getHash()
	{
		return hashValue == null ? null : hashValue.clone();
	}

	/** Hashes the given bytes and copies them to the output, if one is given. */
	public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset)
		throws CryptoException4
	{
		hashCore(input, offset, length);
		if (output != null && (output != input || outputOffset != offset))
			System.arraycopy(input, offset, output, outputOffset, length);
		return length;
	}

	/** Hashes the last bytes and computes the value (see getHash); returns a copy of the input. */
	public byte[] transformFinalBlock(byte[] input, int offset, int length) throws CryptoException4
	{
		hashCore(input, offset, length);
		hashValue = hashFinal();
		initialize();
		byte[] copy = new byte[length];
		System.arraycopy(input, offset, copy, 0, length);
		return copy;
	}

	/** Computes the hash of the whole array and starts over. */
	public byte[] computeHash(byte[] data) throws CryptoException4
	{
		hashCore(data, 0, data.length);
		hashValue = hashFinal();
		initialize();
		return hashValue.clone();
	}

	/** A hash of java.security. */
	private static class JdkHash extends HashFunction
	{
		private MessageDigest digest;

		JdkHash(String name)
		{
			try
			{
				digest = MessageDigest.getInstance(TlsUtils.jdkDigestName(name));
			}
			catch (Exception e)
			{
				throw new CryptoException4("Hash algorithm " + name + " is not supported.");
			}
			hashSize = digest.getDigestLength() * 8;
		}

		@Override
		protected void hashCore(byte[] data, int offset, int length)
		{
			digest.update(data, offset, length);
		}

		@Override
		protected byte[] hashFinal()
		{
			return digest.digest();
		}

		@Override
		public void initialize()
		{
			digest.reset();
		}
	}
}
