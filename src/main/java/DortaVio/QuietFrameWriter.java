/*
 * An output stream that passes written bytes to a StreamEncoder, which sends its output through a
 * StreamWrapper around the given stream; the writer registers itself as the encoder's property
 * holder, and its flush and close hooks do nothing.
 */
package DortaVio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

class QuietFrameWriter extends DeflaterStream implements PropertyHolder {
	public QuietFrameWriter(OutputStream output, int size, PropertyHolder ph) throws IOException {
		this.sink = new StreamWrapper(output, ph);
		EncoderOptions options = new EncoderOptions(size);
		options.setPropertyHolder(this);
		this.encoder = new StreamEncoder(sink, options);
		this.initialized = true;
	}

	@Override
	protected void flushBuffer() throws IOException {}

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException {
		encoder.write(bytes, offset, length);
	}

	@Override
	protected void closeStream() throws IOException {}

	public void writeQuietly(byte[] bytes, int offset, int length) {
		try {
			// Copies exactly the requested slice, so encode receives it starting at index zero.
			encoder.encode(Arrays.copyOfRange(bytes, offset, offset + length), length);
		} catch (IOException ex) {
			// encoding errors are ignored
  		}
	}
}
