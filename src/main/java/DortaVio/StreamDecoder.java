package DortaVio;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates deflate data given piece by piece. Raw deflate by default; when it
 * writes into a BinaryWriter2 (compressed ASN.1 content) the data is in the
 * zlib format.
 */
class StreamDecoder {

	private Inflater inflater = new Inflater(true);
	private byte[] input = new byte[0];
	private int inputEnd = 0;
	private boolean inputEnded = false;
	private BinaryWriter2 output = null;
	/** True when the deflate data ended. */
	boolean finished = false;

	/** Adds compressed input (the bytes are copied). */
	public void addInput(byte[] b, int off, int len) {
		input = new byte[len];
		System.arraycopy(b, off, input, 0, len);
		inputEnd = len;
		inflater.setInput(input, 0, len);
	}

	/** There is no more input. */
	public void endInput() {
		inputEnded = true;
	}

	public boolean needsInput() {
		return !inflater.finished() && inflater.needsInput() && !inputEnded;
	}

	public boolean isFinished() {
		return inflater.finished() || (inputEnded && inflater.needsInput());
	}

	/**
	 * Inflates into b.
	 *
	 * @return number of bytes produced, 0 when input is needed or the data ended
	 */
	public int decode(byte[] b, int off, int len) {
		if (len == 0 || inflater.finished()) {
			finished = inflater.finished();
			return 0;
		}
		try {
			int n = inflater.inflate(b, off, len);
			finished = inflater.finished();
			if (n == 0 && inflater.needsDictionary()) {
				throw new ArchiveException(199, "A preset dictionary is needed.");
			}
			return n;
		}
		catch (DataFormatException e) {
			throw new ArchiveException(199, "Invalid compressed data: " + e.getMessage());
		}
	}

	/** Up to size input bytes that followed the end of the deflate data. */
	public byte[] readRemaining(int size) {
		int rem = inflater.finished() ? inflater.getRemaining() : 0;
		int n = Math.min(rem, size);
		byte[] r = new byte[n];
		System.arraycopy(input, inputEnd - rem, r, 0, n);
		return r;
	}

	/** Decodes zlib data into the writer from now on. */
	public void setInput(BinaryWriter2 dw) throws WriteException {
		output = dw;
		inflater.end();
		inflater = new Inflater(false);
		finished = false;
		inputEnded = false;
	}

	/**
	 * Inflates the bytes of b from pos into the writer.
	 *
	 * @return the position after the bytes consumed (the end of b unless the data ended)
	 */
	public int consume(byte[] b, int pos) throws WriteException {
		addInput(b, pos, b.length - pos);
		byte[] buf = new byte[8192];
		int n;
		while ((n = decode(buf, 0, buf.length)) > 0) {
			byte[] chunk = new byte[n];
			System.arraycopy(buf, 0, chunk, 0, n);
			output.add(chunk);
		}
		if (finished) {
			return b.length - inflater.getRemaining();
		}
		return b.length;
	}
}
