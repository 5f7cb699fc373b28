package DortaVio;

import java.security.SecureRandom;

/**
 * Helpers of the key and signature code: Base64 signatures, random bytes, hash functions, and
 * ASN.1 lengths.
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

	/** Encodes a length the DER way: short form below 128, else 0x80 plus the count of length bytes. */
	public static byte[] encodeLength(int length)
	{
		if (length < 0x80)
			return new byte[] { (byte) length };
		int count = 0;
		for (int v = length; v != 0; v >>>= 8)
			count++;
		byte[] out = new byte[count + 1];
		out[0] = (byte) (0x80 | count);
		for (int i = count; i > 0; i--, length >>>= 8)
			out[i] = (byte) length;
		return out;
	}
}
