package DortaVio;

import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * The 7z Deflate method: raw deflate data (no zlib header), with java.util.zip.
 */
class DeflateCoder extends StreamCoder
{
	private final boolean encode;

	public DeflateCoder(boolean encode)
	{
		super(CoderInfo.DEFLATE);
		this.encode = encode;
	}

	@Override
	public void code() throws ArchiveException
	{
		EncoderState out = outputs.get(0);
		try
		{
			if (encode)
			{
				Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
				try
				{
					DeflaterOutputStream stream = new DeflaterOutputStream(out, deflater, 65536);
					copy(inputs.get(0), stream, 0);
					stream.finish();
				}
				finally
				{
					deflater.end();
				}
			}
			else
			{
				Inflater inflater = new Inflater(true);
				try
				{
					copy(new InflaterInputStream(inputs.get(0), inflater, 65536), out, out.getSize());
				}
				finally
				{
					inflater.end();
				}
			}
		}
		catch (IOException ex)
		{
			throw new ArchiveException(ex);
		}
	}
}
