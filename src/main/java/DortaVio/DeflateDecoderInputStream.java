package DortaVio;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Input stream inflating deflate data: zlib format, or raw deflate in raw mode.
 */
class DeflateDecoderInputStream extends DecoderInputStream {

	private boolean rawMode;
	private Inflater inflater = null;
	private byte[] input = new byte[8192];
	protected Crc32Accumulator crc = new Crc32Accumulator();
	protected long outputSize = 0;

	/**
	 * @param source the compressed data
	 * @param raw true for raw deflate data, false for the zlib format
	 */
	public DeflateDecoderInputStream(InputStream source, boolean raw) throws IOException {
		super(source);
		this.rawMode = raw;
	}

	public void setRawMode(boolean raw) {
		if (inflater == null) {
			rawMode = raw;
		}
	}

	public boolean isFinished() {
		return inflater != null && inflater.finished();
	}

	/** The compressed bytes read past the end of the deflate data. */
	protected int getRemaining() {
		return inflater == null ? 0 : inflater.getRemaining();
	}

	protected byte[] getInputBuffer() {
		return input;
	}

	protected int getInputEnd() {
		return lastInput;
	}

	private int lastInput = 0;

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (inflater == null) {
			inflater = new Inflater(rawMode);
		}
		if (len == 0) {
			return 0;
		}
		try {
			while (true) {
				if (inflater.finished()) {
					return continuous ? 0 : -1;
				}
				int n = inflater.inflate(b, off, len);
				if (n > 0) {
					crc.update(b, off, n);
					outputSize += n;
					return n;
				}
				if (inflater.needsDictionary()) {
					throw new IOException("A preset dictionary is needed.");
				}
				if (inflater.needsInput()) {
					int k = source.read(input, 0, input.length);
					if (k <= 0) {
						if (continuous) {
							return 0;
						}
						if (lenient) {
							return -1;
						}
						throw new IOException("Unexpected end of deflate data.");
					}
					lastInput = k;
					inflater.setInput(input, 0, k);
				}
			}
		}
		catch (DataFormatException e) {
			if (lenient) {
				return -1;
			}
			throw new IOException("Invalid deflate data: " + e.getMessage());
		}
	}

	@Override
	public int available() throws IOException {
		if (inflater != null && inflater.finished()) {
			return 0;
		}
		return (source.available() > 0 || (inflater != null && !inflater.needsInput())) ? 1 : 0;
	}

	@Override
	public void close() throws IOException {
		if (inflater != null) {
			inflater.end();
		}
		super.close();
	}
}
