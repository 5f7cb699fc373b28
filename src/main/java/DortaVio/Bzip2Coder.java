package DortaVio;

import java.io.IOException;

/**
 * The 7z BZip2 method, with the bzip2 stream classes of the archivers
 * ({@link Bzip2OutputStream}, the decoder of {@link Bzip2Compressor}).
 */
class Bzip2Coder extends StreamCoder
{
	private final boolean encode;

	public Bzip2Coder(boolean encode)
	{
		super(CoderInfo.BZIP2);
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
				Bzip2OutputStream stream = new Bzip2OutputStream(out, 9, null);
				stream.setWriteHeader(false);
				copy(inputs.get(0), stream, 0);
				stream.close();
			}
			else
			{
				copy(new Bzip2Compressor(null, null).openDecoder(inputs.get(0)), out, out.getSize());
			}
		}
		catch (IOException ex)
		{
			throw new ArchiveException(ex);
		}
	}
}
