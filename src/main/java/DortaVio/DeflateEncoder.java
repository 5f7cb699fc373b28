package DortaVio;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Raw deflate encoder writing the compressed data to an output sink.
 */
class DeflateEncoder {

	private OutputSink sink;
	private Deflater deflater;
	private byte[] buffer = new byte[8192];

	public DeflateEncoder(OutputSink sink) {
		this(sink, Deflater.DEFAULT_COMPRESSION);
	}

	public DeflateEncoder(OutputSink sink, int level) {
		this.sink = sink;
		this.deflater = new Deflater(level, true);
	}

	public void setLevel(int level) {
		deflater.setLevel(level);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		deflater.setInput(b, off, len);
		while (!deflater.needsInput()) {
			drain(Deflater.NO_FLUSH);
		}
	}

	private int drain(int mode) throws IOException {
		int n = deflater.deflate(buffer, 0, buffer.length, mode);
		if (n > 0) {
			sink.writeBytes(buffer, 0, n);
		}
		return n;
	}

	/** Writes out all data given so far (sync flush). */
	public void flush() throws IOException {
		while (drain(Deflater.SYNC_FLUSH) == buffer.length) {
			// the buffer was filled: more output may follow
		}
	}

	/** Ends the compressed data. */
	public void finish() throws IOException {
		deflater.finish();
		while (!deflater.finished()) {
			drain(Deflater.NO_FLUSH);
		}
		deflater.end();
	}
}
