package DortaVio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * Output stream deflating the data written to it (zlib format).
 */
class DeflateEncoderOutputStream extends EncoderOutputStream {

	private Deflater deflater = null;
	private byte[] buffer = new byte[8192];
	private boolean raw;
	protected Crc32Accumulator crc = new Crc32Accumulator();
	protected long inputSize = 0;

	public DeflateEncoderOutputStream(OutputStream target) {
		this(target, false);
	}

	protected DeflateEncoderOutputStream(OutputStream target, boolean raw) {
		super(target);
		this.raw = raw;
	}

	private Deflater deflater() throws IOException {
		if (deflater == null) {
			deflater = new Deflater(level, raw);
			writeHeader();
		}
		return deflater;
	}

	/** Writes what comes before the compressed data. */
	protected void writeHeader() throws IOException {
	}

	/** Writes what comes after the compressed data. */
	protected void writeTrailer() throws IOException {
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		Deflater d = deflater();
		crc.update(b, off, len);
		inputSize += len;
		d.setInput(b, off, len);
		while (!d.needsInput()) {
			int n = d.deflate(buffer);
			if (n > 0) {
				target.write(buffer, 0, n);
			}
		}
	}

	@Override
	public void flush() throws IOException {
		Deflater d = deflater();
		int n;
		while ((n = d.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH)) > 0) {
			target.write(buffer, 0, n);
		}
		target.flush();
	}

	@Override
	public void close() throws IOException {
		Deflater d = deflater();
		d.finish();
		while (!d.finished()) {
			int n = d.deflate(buffer);
			if (n > 0) {
				target.write(buffer, 0, n);
			}
		}
		d.end();
		writeTrailer();
		target.close();
	}
}
