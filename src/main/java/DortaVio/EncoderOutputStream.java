package DortaVio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream encoding the data written to it into a target stream; the
 * base class writes the data unchanged.
 */
class EncoderOutputStream extends OutputStream {

	protected OutputStream target;
	protected boolean strictMode = false;
	protected int level = 6;

	public EncoderOutputStream(OutputStream target) {
		this.target = target;
	}

	public void setStrictMode(boolean strict) {
		this.strictMode = strict;
	}

	/** Compression level, 0 to 9. */
	public void setLevel(int level) {
		this.level = level < 0 || level > 9 ? 6 : level;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		target.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		target.flush();
	}

	@Override
	public void close() throws IOException {
		target.close();
	}
}
