package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Random access to an archive kept in a file or in memory (bytes, or the
 * whole content of an input stream).
 */
class RandomAccessArchive {

	private RandomAccessFile file = null;
	private byte[] data = null;
	private int dataLength = 0;
	private long position = 0;
	private String path = "";

	public RandomAccessArchive(String fileName, String mode) throws IOException {
		this(new File(fileName), mode);
	}

	public RandomAccessArchive(File f, String mode) throws IOException {
		file = new RandomAccessFile(f, mode);
		path = f.getPath();
	}

	/** Path of the archive file; empty for an archive in memory. */
	public String getPath() {
		return path;
	}

	public RandomAccessArchive(byte[] bytes) {
		data = bytes;
		dataLength = bytes.length;
	}

	/** Reads the whole stream into memory. */
	public RandomAccessArchive(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		data = bos.toByteArray();
		dataLength = data.length;
	}

	public long length() throws IOException {
		return file != null ? file.length() : dataLength;
	}

	public long getFilePointer() throws IOException {
		return file != null ? file.getFilePointer() : position;
	}

	public void seek(long pos) throws IOException {
		if (pos < 0) {
			throw new IOException("Negative seek offset");
		}
		if (file != null) {
			file.seek(pos);
		}
		else {
			position = pos;
		}
	}

	public int read() throws IOException {
		if (file != null) {
			return file.read();
		}
		if (position >= dataLength) {
			return -1;
		}
		return data[(int) position++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (file != null) {
			return file.read(b, off, len);
		}
		if (position >= dataLength) {
			return -1;
		}
		int n = (int) Math.min(len, dataLength - position);
		System.arraycopy(data, (int) position, b, off, n);
		position += n;
		return n;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public void readFully(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int n = read(b, off, len);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
			len -= n;
		}
	}

	public byte readByte() throws IOException {
		int b = read();
		if (b < 0) {
			throw new EOFException();
		}
		return (byte) b;
	}

	/** Reads a little-endian 16-bit value. */
	public int readShortLE() throws IOException {
		int a = readByte() & 0xff;
		int b = readByte() & 0xff;
		return a | (b << 8);
	}

	/** Reads a little-endian 32-bit value. */
	public long readIntLE() throws IOException {
		long a = readShortLE();
		long b = readShortLE();
		return a | (b << 16);
	}

	public long skip(long n) throws IOException {
		long len = length();
		long pos = getFilePointer();
		long k = Math.min(n, len - pos);
		if (k < 0) {
			k = 0;
		}
		seek(pos + k);
		return k;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (file != null) {
			file.write(b, off, len);
			return;
		}
		int end = (int) position + len;
		if (end > data.length) {
			byte[] nd = new byte[Math.max(end, data.length * 2)];
			System.arraycopy(data, 0, nd, 0, dataLength);
			data = nd;
		}
		System.arraycopy(b, off, data, (int) position, len);
		position = end;
		if (end > dataLength) {
			dataLength = end;
		}
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/** Sets the length of the archive. */
	public void truncate(long len) throws IOException {
		if (file != null) {
			file.setLength(len);
		}
		else if (len < dataLength) {
			dataLength = (int) len;
			if (position > len) {
				position = len;
			}
		}
	}

	public void close() throws IOException {
		if (file != null) {
			file.close();
		}
	}
}
