package DortaVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream a coder reads: the bytes of an underlying stream, at most size of them when the
 * size is known (greater than 0), with the count of bytes read so far.
 */
class DecoderState extends InputStream implements InputSource
{
	private final InputStream in;
	private final long size;
	private long processed;

	public DecoderState(InputStream in, long size)
	{
		this.in = in;
		this.size = size;
	}

	public long getSize()
	{
		return size;
	}

	public long getProcessed()
	{
		return processed;
	}

	@Override
	public InputStream getInputStream()
	{
		return this;
	}

	@Override
	public int read()
	{
		byte[] one = new byte[1];
		return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xFF;
	}

	/** Reads up to len bytes; -1 at the end of the stream (or once size bytes were read). */
	@Override
	public int read(byte[] b, int off, int len)
	{
		if (size > 0)
		{
			long left = size - processed;
			if (left <= 0)
			{
				return -1;
			}
			if (len > left)
			{
				len = (int) left;
			}
		}
		if (len == 0)
		{
			return 0;
		}
		try
		{
			int n = in.read(b, off, len);
			if (n > 0)
			{
				processed += n;
			}
			return n;
		}
		catch (IOException ex)
		{
			throw new ArchiveException(ex);
		}
	}
}
