package DortaVio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the buffered output streams: bytes go through a block writer to the output;
 * subclasses add their own flush and close steps.
 */
abstract class StreamOutputBase extends OutputStream {
	protected OutputStream output;
	protected BlockWriter blockWriter;
	protected boolean ready = false;

	protected abstract void flushInternal() throws IOException;

	protected abstract void closeInternal() throws IOException;

	/** Writes without reporting errors. */
	public abstract void writeSilently(byte[] buffer, int offset, int length);

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void flush() throws IOException {
		if (ready) {
			blockWriter.flush();
			flushInternal();
		}
	}

	@Override
	public void close() throws IOException {
		if (ready) {
			ready = false;
			blockWriter.close();
			closeInternal();
			output.close();
		}
	}
}
