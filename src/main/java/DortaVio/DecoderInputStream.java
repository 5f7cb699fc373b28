package DortaVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream decoding the data of a source stream; the base class passes
 * the data through unchanged. In continuous mode the source may run dry and
 * be refilled later: reading then returns 0 instead of the end of stream.
 */
class DecoderInputStream extends InputStream {

	protected InputStream source;
	protected boolean strictMode = false;
	protected boolean continuous = false;
	protected boolean lenient = false;

	public DecoderInputStream(InputStream source) {
		this.source = source;
	}

	public void setStrictMode(boolean strict) {
		this.strictMode = strict;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	/** Tolerates truncated or damaged data instead of failing. */
	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		int n;
		while ((n = read(b, 0, 1)) == 0) {
			if (continuous) {
				return -1;
			}
		}
		return n < 0 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = source.read(b, off, len);
		if (n < 0 && continuous) {
			return 0;
		}
		return n;
	}

	@Override
	public int available() throws IOException {
		return source.available();
	}

	@Override
	public void close() throws IOException {
		source.close();
	}
}
