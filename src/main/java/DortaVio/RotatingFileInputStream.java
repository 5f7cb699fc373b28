package DortaVio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one file. When the path has a run of '?', it instead reads a numbered series of files one
 * after another, as a single stream.
 */
class RotatingFileInputStream extends InputStream {
	/** The file to read from */
	private String path = "";
	private InputStream in;
	private boolean rotating = false;
	private int index = 0;


	public RotatingFileInputStream(String path) throws CipherException {
		this.path = path;
		openNext(path);
	}


	private void openNext(String filePath) throws CipherException {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException ex) {
			throw new CipherException(304, "Error closing file \"" + filePath + "\".");
		}

		// Only the first run of '?' is replaced, by index zero-padded to the run's length.
		// "log??.txt" gives log00.txt, then log01.txt, and so on. An index wider than the run is
		// not cut, so 123 gives log123.txt.
		if (filePath.indexOf("?") >= 0) {
			rotating = true;
			int n = filePath.indexOf("?");
			int cnt = 0;
			for (int i = n; i < filePath.length(); i++) {
				if (filePath.charAt(i) == '?') {
					cnt++;
				} else {
					break;
				}
			}

			String idx = "" + index;
			while (cnt > idx.length())
				idx = "0" + idx;

			filePath = filePath.substring(0, n) + idx + filePath.substring(n + cnt);
			// In rotating mode, index counts the files tried. It is 1 once the first file has been
			// opened.
			index++;
		}

		boolean exists = (new File(filePath)).exists();
		// Only the first file has to exist. index <= 1 covers both a single file (0) and the first
		// of a series (1).
		if (index <= 1 && !exists) {
			throw new CipherException(4, "File \"" + filePath + "\" does not exist.");
		}

		try {
			in = new BufferedInputStream(new FileInputStream(filePath));
		} catch (IOException ex) {
			// Past the first attempt, a failed open quietly ends the series. in becomes null, so
			// reads return -1, and index drops back to the number of files opened. Even the first
			// file of a series ends silently this way if it exists but cannot be opened.
			if (index > 0) {
				// we have multiple files so the last one failed. Don't report an error,
				// just quit.
				in = null;
				rotating = false;
				index--;
			} else {
				// normal operation: just throw an error
				throw new CipherException(4, "Cannot open file \"" + filePath + "\" for reading.");
			}
		}
	}

	/**
	 * Overrides the {@link InputStream#read()} method to read a single byte,
	 * moving on to the next file when rotating and the current one is exhausted.
	 *
	 * @return the byte read or -1 if the end of the input has been reached.
	 */
	@Override
	public int read() throws IOException {
		// available() itself moves to the next file once the current one is drained. This check
		// advances a second time only when the newly opened file also reports nothing available.
		if (rotating) {
			if (available() == 0) {
				// go to the next file
				openNext(path);
			}
		}
		return in == null ? -1 : in.read();
	}


	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	/**
	 * Overrides the {@link InputStream#read(byte[], int, int)} method to
	 * read bytes from this stream, storing them in {@code buffer}.
	 *
	 * @throws NullPointerException      if {@code buffer} is {@code null}.
	 * @throws IndexOutOfBoundsException if {@code byteOffset < 0 || byteCount < 0 ||
	 *                                   byteOffset + byteCount} is greater than the length of {@code buffer}.
	 */
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		if ((byteOffset < 0)
				|| (byteOffset > buffer.length)
				|| (byteCount < 0)
				|| ((byteOffset + byteCount) > buffer.length)
				|| ((byteOffset + byteCount) < 0)) {
			throw new IndexOutOfBoundsException();
		}
		if (byteCount == 0) {
			return 0;
		}
		// Every byte goes through read(), so a batch can cross from one file into the next. An
		// IOException on the first byte propagates. A later one ends the batch, and the bytes
		// gathered so far are returned.
		int c = read();
		if (c == -1) {
			return -1;
		}
		buffer[byteOffset] = (byte) c;
		int i = 1;
		try {
			for (; i < byteCount; i++) {
				c = read();
				if (c == -1) {
					break;
				}
				if (buffer != null) {
					buffer[byteOffset + i] = (byte) c;
				}
			}
		} catch (IOException ee) {
		}
		return i;
	}

	/**
	 * Skips bytes of the current file.
	 *
	 * @return the number of bytes skipped.
	 */
	@Override
	public long skip(long n) throws IOException {
		// skip, mark, reset and markSupported act only on the file currently open, so a mark does
		// not carry over to the next file.
		return in.skip(n);
	}

	/**
	 * Overrides the {@link InputStream#available()} method to
	 * return the count of remaining bytes.
	 *
	 * @return a count of the remaining bytes.
	 */
	@Override
	public int available() throws IOException {
		if (rotating && in.available() == 0) {
			// go to the next file
			openNext(path);
		}

		return in == null ? 0 : in.available();
	}

	/**
	 * Overrides the {@link java.io.InputStream#close()} method to close
	 * the current file.
	 */
	@Override
	public void close() throws IOException {
		if (in != null) {
			in.close();
		}
	}


	/**
	 * Marks the current position in this stream. A subsequent call to
	 * the <code>reset</code> method repositions this stream at the last marked
	 * position so that subsequent reads re-read the same bytes.
	 * <p>
	 * The <code>readlimit</code> arguments tells this input stream to
	 * allow that many bytes to be read before the mark position gets
	 * invalidated.
	 *
	 * @see RotatingFileInputStream#reset()
	 */
	@Override
	public void mark(int readlimit) {
		in.mark(readlimit);
	}

	/**
	 * Repositions this stream to the position at the time the
	 * <code>mark</code> method was last called on this input stream.
	 *
	 * @throws IOException
	 * @see java.io.InputStream#mark(int)
	 */
	@Override
	public void reset() throws IOException {
		in.reset();
	}

	/**
	 * Tests if this input stream supports the <code>mark</code>
	 * and <code>reset</code> methods.
	 * <p>
	 * The <code>markSupported</code> method of
	 * <code>RotatingFileInputStream</code> returns
	 * <code>true</code> if the underlying input stream support
	 * mark/reset or false otherwise.
	 *
	 * @return <code>true</code> if the underlying stream type supports the
	 * <code>mark</code> and <code>reset</code> method;
	 * <code>false</code> otherwise.
	 * @see java.io.InputStream#mark(int)
	 * @see java.io.InputStream#reset()
	 */
	@Override
	public boolean markSupported() {
		return in.markSupported();
	}

	/**
	 * In rotating mode this is the number of files opened so far. For a single file it stays 0.
	 */
	public int getIndex() {
		return index;
	}
}
