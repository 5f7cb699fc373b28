package DortaVio;

/**
 * Helpers of the hash and HMAC code.
 */
class HashUtil
{
	/** The hash computed by the last final block. */
	public static byte[] getHash(StreamFilter hash)
	{
		return hash.getHash();
	}
}
