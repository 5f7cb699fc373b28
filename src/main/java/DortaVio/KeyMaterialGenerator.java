/*
 * Combined digest that feeds every input block to an MD5 digest and a SHA1 filter. It returns the
 * two results concatenated, MD5 first, in a buffer of 288/8 = 36 bytes, which the 16-byte and
 * 20-byte hashes fill exactly.
 */
package DortaVio;

public class KeyMaterialGenerator extends StreamFilter
{
	private StreamFilter primaryDigest;
	private StreamFilter secondaryDigest;

	public KeyMaterialGenerator()
	{
		hashSizeBits = 288;
		try
		{
			initialize();
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	protected void hashCore(byte[] data, int offset, int count) throws PaddingException
	{
		if (data == null)
		{
			throw new NullParameterException2("data");
		}
		// Each digest gets the input array as its own output buffer at the same offset.
		this.primaryDigest.transformBlock(data, offset, count, data, offset);
		this.secondaryDigest.transformBlock(data, offset, count, data, offset);
	}

	@Override
	protected byte[] hashFinal() throws PaddingException
	{
		// An empty final block completes both digests before their hashes are read.
		byte[] b = new byte[0];
		this.primaryDigest.transformFinalBlock(b, 0, b.length);
		this.secondaryDigest.transformFinalBlock(b, 0, b.length);

		byte[] primaryResult = StringUtil.getHash(this.primaryDigest);
		byte[] secondaryResult = StringUtil.getHash(this.secondaryDigest);
		hashValue = new byte[this.hashSizeBits / 8];
		System.arraycopy(primaryResult, 0, hashValue, 0, primaryResult.length);
		System.arraycopy(secondaryResult, 0, hashValue, primaryResult.length,
				secondaryResult.length);

		return hashValue;
	}

	@Override
	public void initialize() throws PaddingException
	{
		this.primaryDigest = new Md5Digest();
		this.secondaryDigest = StreamFilter.create("SHA1");
	}
}
