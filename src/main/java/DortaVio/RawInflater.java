package DortaVio;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates raw deflate data given piece by piece. Invalid data is reported
 * as an IllegalStateException.
 */
class RawInflater {

	protected Inflater inflater;

	public RawInflater() {
		inflater = new Inflater(true);
	}

	public void setInput(byte[] b, int off, int len) {
		if (!inflater.finished()) {
			inflater.setInput(b, off, len);
		}
	}

	/** Inflates into b; returns the number of bytes produced. */
	public int inflate(byte[] b, int off, int len) {
		if (inflater.finished()) {
			return 0;
		}
		try {
			return inflater.inflate(b, off, len);
		}
		catch (DataFormatException e) {
			throw new IllegalStateException("Invalid deflate data: " + e.getMessage(), e);
		}
	}

	/** Input bytes still to be inflated; 0 once the data ended (a trailer is not counted). */
	public int remaining() {
		return inflater.finished() ? 0 : inflater.getRemaining();
	}

	public boolean finished() {
		return inflater.finished();
	}
}
