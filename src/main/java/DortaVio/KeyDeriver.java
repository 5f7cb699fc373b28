/*
 * Derives a key of any requested length. It hashes the seed followed by a four-byte big-endian
 * counter, concatenates the digests and truncates the last one.
 */
package DortaVio;

public class KeyDeriver extends KeyDerivationMethod
{
	private String hashAlgorithm = "SHA1";

	public KeyDeriver()
	{
		super();
	}

	public void setHashAlgorithm(String value) throws Exception
	{
		if (value == null)
			throw new NullParameterException("value");

		this.hashAlgorithm = value;
	}

	public byte[]
	deriveKey(byte[] rgbSeed, int cbReturn)
		throws CryptoException4
	{
		if (rgbSeed == null)
			throw new NullParameterException("rgbSeed");

		// Zero is allowed and yields an empty array; negative lengths throw.
		if (cbReturn < 0)
			throw new IndexOutOfBoundsException("Argument cannot be neagtive (cbReturn).");

		byte[] rgbOutput = new byte[cbReturn];

		// create the hash
		HashFunction hash = Base64Codec.createHash(this.hashAlgorithm);

		int count = 0;
		int cbDigest = 0;

		byte[] rgbCount = new byte[4];
		byte[] rgbPrev = null;

		int offset;

		// The hash size is divided by 8, so a 160-bit hash gives 20 bytes per round.
		cbDigest = Base64Codec.getHashSize(hash) / 8;

		// With 20-byte digests and cbReturn 50, rounds run at offsets 0, 20 and 40 with counters
		// 0, 1 and 2, and the last round copies only 10 bytes.
		for (offset = 0; offset < cbReturn; offset += cbDigest)
		{
			rgbCount[0] = (byte)(count >> 24);
			rgbCount[1] = (byte)(count >> 16);
			rgbCount[2] = (byte)(count >>  8);
			rgbCount[3] = (byte)(count);

			// invoke the hash function
			rgbPrev = new byte[rgbSeed.length];
			hash.transformBlock(rgbSeed, 0, rgbSeed.length, rgbPrev, 0);
			hash.transformFinalBlock(rgbCount, 0, 4);
			rgbPrev = Base64Codec.getHash(hash);

			// write the transformed data
			if (cbDigest <= cbReturn - offset)
				System.arraycopy(rgbPrev, 0, rgbOutput, offset, cbDigest);
			else
				System.arraycopy(rgbPrev, 0, rgbOutput, offset, cbReturn - offset);

			// The hash is reset after each round so the next digest covers only the seed and the
			// new counter.
			hash.initialize();
			count += 1;
		}

		return rgbOutput;		
	}
}
