package DortaVio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that writes to an underlying stream and hands a copy of every
 * written block to a listener.
 */
class ListenerOutput extends OutputStream {
	private final OutputStream stream;
	private final StreamListener listener;

	public ListenerOutput(OutputStream stream, StreamListener listener) {
		this.stream = stream;
		this.listener = listener;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		stream.write(b, off, len);
		if (listener != null) {
			listener.writeSilently(b, off, len);
		}
	}

	@Override
	public void flush() throws IOException {
		stream.flush();
	}

	@Override
	public void close() throws IOException {
		stream.close();
	}
}
