package DortaVio;

import java.security.SecureRandom;

/**
 * Helpers of the key and signature code: Base64 signatures, random bytes and hash functions.
 */
class Base64Codec
{
	private static final SecureRandom random = new SecureRandom();

	/** Decodes Base64 data (line breaks allowed). */
	public static byte[] decode(byte[] base64)
	{
		return java.util.Base64.getMimeDecoder().decode(base64);
	}

	/** Returns the given number of random bytes. */
	public static byte[] randomBytes(int count)
	{
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}

	public static byte[] generateBytes(int count)
	{
		return randomBytes(count);
	}

	public static HashFunction createHash(String name) throws CryptoException4
	{
		return HashFunction.create(name);
	}

	/** Size of the hash in bits. */
	public static int getHashSize(HashFunction hash)
	{
		return hash.getHashSize();
	}

	/** The hash computed by the last final block. */
	public static byte[] getHash(HashFunction hash)
	{
		return hash.getHash();
	}

	/**
	 * Returns the given number of random bytes: the content of a new IV or nonce of that length
	 * (BinaryUtils.writeLength writes them).
	 */
	public static byte[] encodeLength(int length)
	{
		return randomBytes(length);
	}

	/** The hash computed by the last final block (as getHash). */
	public static byte[] getOutput(HashFunction hash)
	{
		return hash.getHash();
	}

	/** Length in bytes of the hash computed by the last final block. */
	public static int getOutputLength(HashFunction hash)
	{
		return hash.getHashSize() / 8;
	}

	/**
	 * Reads a key from text: a PEM public key (PUBLIC KEY or RSA PUBLIC KEY), or a PKCS#8 private key
	 * in PEM or plain Base64.
	 */
	public static AbstractCryptoProvider parseKey(String data) throws CryptoException4
	{
		ImportedKeyProvider provider = new ImportedKeyProvider();
		try
		{
			if (data.indexOf("PUBLIC KEY-----") >= 0)
			{
				PemCodec.loadPublicKey(provider.keys, data);
			}
			else
			{
				Base64Codec3.loadPrivateKey(provider.keys, data);
			}
		}
		catch (Exception e)
		{
			throw new CryptoException4("Unable to read the key: " + e.getMessage());
		}
		return provider;
	}
}
