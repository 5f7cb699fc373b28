package DortaVio;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Input stream inflating deflate data (zlib format, or raw with no wrap) read
 * from a source. With auto flush, the data available so far is returned and
 * a source that runs dry ends the read (-1) without error, so that more
 * input can be added to the source later.
 */
class InflaterStream extends InputStream {

	private InputStream source;
	private Inflater inflater = null;
	private boolean noWrap = false;
	private boolean autoFlush = false;
	private byte[] input = new byte[8192];

	public InflaterStream(InputStream source) throws IOException {
		this.source = source;
	}

	public void setNoWrap(boolean noWrap) {
		if (inflater == null) {
			this.noWrap = noWrap;
		}
	}

	public void setAutoFlush(boolean autoFlush) {
		this.autoFlush = autoFlush;
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (inflater == null) {
			inflater = new Inflater(noWrap);
		}
		if (len == 0) {
			return 0;
		}
		try {
			while (true) {
				if (inflater.finished()) {
					return -1;
				}
				int n = inflater.inflate(b, off, len);
				if (n > 0) {
					return n;
				}
				if (inflater.needsDictionary()) {
					throw new IOException("A preset dictionary is needed.");
				}
				if (inflater.needsInput()) {
					int k = source.read(input, 0, input.length);
					if (k <= 0) {
						if (autoFlush) {
							return -1;
						}
						throw new IOException("Unexpected end of deflate data.");
					}
					inflater.setInput(input, 0, k);
				}
			}
		}
		catch (DataFormatException e) {
			throw new IOException("Invalid deflate data: " + e.getMessage());
		}
	}

	@Override
	public void close() throws IOException {
		if (inflater != null) {
			inflater.end();
		}
		source.close();
	}
}
