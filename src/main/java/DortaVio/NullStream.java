/*
 * Write-only stream. Reads return -1; seeking, positioning and length changes do nothing; and
 * array writes are appended to an in-memory buffer. flush empties that buffer, toString shows what
 * has been buffered since the last flush, and the length is reported as -1.
 */
package DortaVio;

import java.io.IOException;

public class NullStream implements DataStream
{
	private DynamicByteBuffer buffer = new DynamicByteBuffer();

	@Override
	public boolean canRead()
	{
		return false;
	}

	@Override
	public boolean canSeek()
	{
		return false;
	}

	@Override
	public boolean canWrite()
	{
		return true;
	}

	@Override
	public boolean canTimeout()
	{
		return false;
	}

	@Override
	public boolean isClosed()
	{
		return false;
	}

	@Override
	public void seek(long a_offset_l, SeekOrigin a_method)
	{

	}

	@Override
	public int read(byte[] a_buffer) throws IOException
	{
		return -1;
	}

	@Override
	public int read(byte[] a_buffer, int a_offset_i, int a_length_i) throws IOException
	{
		return -1;
	}

	@Override
	public void write(byte[] a_buffer) throws IOException
	{
		// A SqlException from the buffer is swallowed, so this write does not report it.
		try {
			buffer.appendBytes(a_buffer);
		}
		 catch (SqlException e) {

		}
	}

	@Override
	public void write(byte[] a_buffer, int a_offset_i, int a_length_i) throws IOException
	{
		try {
			buffer.appendRange(a_buffer, a_offset_i, a_length_i);
		}
		 catch (SqlException e) {

		}
	}

	@Override
	public void setLength(long a_offset_l) throws IOException
	{

	}

	@Override
	public void setPosition(long a_offset_l)
	{

	}

	@Override
	public void writeByte(int a_value_i) throws IOException
	{

	}

	@Override
	public void flush() throws IOException
	{
		// Buffered bytes are discarded, not passed anywhere.
		buffer.clear();
	}

	@Override
	public void close() throws IOException
	{

	}

	@Override
	public void finish() throws IOException
	{

	}

	@Override
	public long getLength() throws IOException
	{
		return -1;
	}

	@Override
	public String toString()
	{
		return buffer.toString();
	}
}
