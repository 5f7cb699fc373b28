package DortaVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the data of one tar entry from the archive.
 */
class TarEntryStream extends InputStream {

	private RandomAccessArchive archive;
	private long position;
	private long remaining;

	public TarEntryStream(RandomAccessArchive archive, long offset, long size) {
		this.archive = archive;
		this.position = offset;
		this.remaining = size;
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		archive.seek(position);
		int n = archive.read(b, off, (int) Math.min(len, remaining));
		if (n <= 0) {
			throw new IOException("Unexpected end of tar archive.");
		}
		position += n;
		remaining -= n;
		return n;
	}

	@Override
	public int available() {
		return (int) Math.min(Integer.MAX_VALUE, remaining);
	}
}
