package DortaVio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream a coder writes: passes the bytes to an underlying stream and counts them. The size is
 * the number of bytes the coder is to produce when known (greater than 0), else 0.
 */
class EncoderState extends OutputStream implements OutputTarget
{
	private final OutputStream out;
	private final long size;
	private long processed;

	public EncoderState(OutputStream out, long size)
	{
		this.out = out;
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
	public OutputStream getOutputStream()
	{
		return this;
	}

	@Override
	public void write(int b)
	{
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len)
	{
		try
		{
			out.write(b, off, len);
			processed += len;
		}
		catch (IOException ex)
		{
			throw new ArchiveException(ex);
		}
	}

	@Override
	public void flush()
	{
		try
		{
			out.flush();
		}
		catch (IOException ex)
		{
			throw new ArchiveException(ex);
		}
	}
}
