package DortaVio;

import java.io.InputStream;

/**
 * An input stream of the chunks appended to it; reading never blocks: when
 * no data is left it returns -1 until more is appended.
 */
class ChunkInputStream extends InputStream {

	private byte[] data = new byte[4096];
	private int start = 0;
	private int end = 0;

	public void append(byte[] b) {
		append(b, 0, b.length);
	}

	/** Appends the bytes of b from offset start to offset stop (exclusive). */
	public void append(byte[] b, int from, int stop) {
		int len = stop - from;
		if (len <= 0) {
			return;
		}
		if (end + len > data.length) {
			compact();
			if (end + len > data.length) {
				byte[] n = new byte[Math.max(data.length * 2, end + len)];
				System.arraycopy(data, 0, n, 0, end);
				data = n;
			}
		}
		System.arraycopy(b, from, data, end, len);
		end += len;
	}

	/** Drops the bytes already read. */
	public void compact() {
		if (start > 0) {
			System.arraycopy(data, start, data, 0, end - start);
			end -= start;
			start = 0;
		}
	}

	@Override
	public int read() {
		if (start >= end) {
			return -1;
		}
		return data[start++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (start >= end) {
			return -1;
		}
		int n = Math.min(len, end - start);
		System.arraycopy(data, start, b, off, n);
		start += n;
		return n;
	}

	@Override
	public int available() {
		return end - start;
	}
}
