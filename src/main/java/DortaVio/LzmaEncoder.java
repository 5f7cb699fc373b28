package DortaVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * The 7z LZMA method, encoding: one LZMA stream without an end marker (the size is kept in
 * the archive). The properties are the lc/lp/pb byte and the dictionary size.
 */
class LzmaEncoder extends StreamCoder
{
	private static final int LC = 3;
	private static final int LP = 0;
	private static final int PB = 2;

	private int dictSize = 1 << 22;

	public LzmaEncoder()
	{
		super(CoderInfo.LZMA);
	}

	@Override
	public byte[] getProperties()
	{
		return new byte[] {(byte) ((PB * 5 + LP) * 9 + LC),
			(byte) dictSize, (byte) (dictSize >>> 8), (byte) (dictSize >>> 16), (byte) (dictSize >>> 24)};
	}

	@Override
	public void code() throws ArchiveException
	{
		try
		{
			LzmaEncoderCore core = new LzmaEncoderCore(LC, LP, PB, dictSize);
			core.setOutput(outputs.get(0));
			InputStream in = inputs.get(0);
			byte[] buffer = new byte[65536];
			while (true)
			{
				int n = in.read(buffer, 0, buffer.length);
				if (n < 0)
				{
					break;
				}
				int done = 0;
				while (done < n)
				{
					done += core.fill(buffer, done, n - done);
					while (core.encodeSymbol(false) > 0)
					{
					}
				}
			}
			while (core.encodeSymbol(true) > 0)
			{
			}
			core.flushRange();
		}
		catch (IOException ex)
		{
			throw new ArchiveException(ex);
		}
	}
}
