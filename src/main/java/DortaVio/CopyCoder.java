package DortaVio;

import java.io.IOException;

/**
 * The 7z Copy method: the output is the input.
 */
class CopyCoder extends StreamCoder
{
	public CopyCoder()
	{
		super(CoderInfo.COPY);
	}

	@Override
	public void code() throws ArchiveException
	{
		try
		{
			EncoderState out = outputs.get(0);
			copy(inputs.get(0), out, out.getSize());
		}
		catch (IOException ex)
		{
			throw new ArchiveException(ex);
		}
	}
}
