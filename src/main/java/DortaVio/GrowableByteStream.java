/*
 * In-memory input stream that accepts appended bytes while it is being read, and drops consumed
 * bytes once enough of them accumulate.
 */
package DortaVio;

import java.io.IOException;

class GrowableByteStream extends java.io.InputStream
{

	int position = 0;
	byte[] data = null;

	public GrowableByteStream(byte[] data) {
		this.data = data;
	}

	public void write(byte[] newdata, int offset, int count)
	{
		int end = data.length;
		// Each append copies the whole buffer, including bytes already read.
		byte[] newBuf = new byte[end + count];
		System.arraycopy(data, 0, newBuf, 0, end);
		System.arraycopy (newdata, offset, newBuf, end, count);
		data = newBuf;
	}

	public int read() {

		// Once more than 65536 bytes have been consumed, the unread remainder moves to the front
		// and position restarts at 0.
		if (position > 65536) {
			byte[] newBuf = new byte[data.length - position];
			System.arraycopy(data, position, newBuf, 0, data.length - position);
			data = newBuf;
			position = 0;
		}

		if (position < data.length)
			return data[position++] & 0xff;
		else
			return -1;
	}

	public int read(byte[] b) throws IOException
	{
			return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		int nr = 0, v = -1;

		while (nr < len && (v = read()) != -1) {
			if (b != null)
				b[off+nr] = (byte) v;
			nr++;
		}

		// Returns -1 only when no byte was read and len is positive, so a len of 0 gives 0.
		return nr == 0 && len > 0 ? -1 : nr;
	}

}
