package DortaVio;

import java.io.IOException;

/**
 * The 7z LZMA method, decoding, with {@link LzmaDecoder}: the properties are the lc/lp/pb byte
 * and the dictionary size; the output size (of the first output) must be known, as the 7z
 * LZMA streams have no end marker.
 */
class LzmaDecodingCoder extends StreamCoder
{
	private int lc = 3;
	private int lp = 0;
	private int pb = 2;
	private int dictSize = 1 << 24;

	public LzmaDecodingCoder()
	{
		super(CoderInfo.LZMA);
	}

	@Override
	public void setProperties(byte[] properties)
	{
		if (properties == null || properties.length == 0)
		{
			return;
		}
		if (properties.length < 5)
		{
			throw new ArchiveException("Invalid LZMA properties");
		}
		int p = properties[0] & 0xFF;
		if (p >= 9 * 5 * 5)
		{
			throw new ArchiveException("Invalid LZMA properties");
		}
		lc = p % 9;
		lp = (p / 9) % 5;
		pb = p / 45;
		dictSize = (properties[1] & 0xFF) | (properties[2] & 0xFF) << 8
			| (properties[3] & 0xFF) << 16 | (properties[4] & 0xFF) << 24;
	}

	@Override
	public byte[] getProperties()
	{
		return new byte[] {(byte) ((pb * 5 + lp) * 9 + lc),
			(byte) dictSize, (byte) (dictSize >>> 8), (byte) (dictSize >>> 16), (byte) (dictSize >>> 24)};
	}

	/** The window size: the dictionary (no more than the output), in whole 16-byte steps. */
	static int windowSize(long dictSize, long outSize)
	{
		long size = dictSize <= 0 || dictSize > Integer.MAX_VALUE - 15 ? Integer.MAX_VALUE - 15 : dictSize;
		if (outSize > 0 && outSize < size)
		{
			size = outSize;
		}
		size = Math.max(size, 4096);
		return (int) ((size + 15) & ~15L);
	}

	@Override
	public void code() throws ArchiveException
	{
		EncoderState out = outputs.get(0);
		long left = out.getSize();
		if (left <= 0)
		{
			throw new ArchiveException("The size of the LZMA data is not known");
		}
		try
		{
			RingBuffer window = new RingBuffer(windowSize(dictSize & 0xFFFFFFFFL, left), null);
			RangeDecoder range = new RangeDecoder();
			range.setInput(inputs.get(0));
			range.init();
			LzmaDecoder decoder = new LzmaDecoder(window, range, lc, lp, pb);
			byte[] chunk = new byte[65536];
			while (left > 0)
			{
				int n = (int) Math.min(left, chunk.length);
				window.setLimit(n);
				decoder.decodeToLimit();
				int count = window.drain(chunk, 0);
				out.write(chunk, 0, count);
				left -= count;
			}
		}
		catch (IOException ex)
		{
			throw new ArchiveException(ex);
		}
	}
}
