/*
 * Buffers bytes written to an OutputStream. The constructor wraps the stream and listener in a
 * ListenerOutput, builds a BufferPool of bufferSize and registers this object on it, and hands
 * both to a BlockWriter, which then receives every write.
 */
package DortaVio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

class BufferedStreamOutput extends StreamOutputBase implements StreamListener {
	public BufferedStreamOutput(OutputStream stream, int bufferSize, StreamListener listener) throws IOException {
		super();
		
		this.output = new ListenerOutput(stream, listener);
		// The pool is attached before the BlockWriter is built, so this object is registered as
		// the pool's listener from the start.
		BufferPool pool = new BufferPool(bufferSize);
		pool.attach(this);
		this.blockWriter = new BlockWriter(this.output, pool);
		ready = true;
	}
	
	@Override
	protected void flushInternal() throws IOException {
	}
	
	@Override
	public void write(byte[] block, int pos, int len) throws IOException {
		blockWriter.write(block, pos, len);
	}
	
	@Override
	protected void closeInternal() throws IOException {
	}

	@Override
	public void writeSilently(byte[] buffer, int offset, int length) {
		try {
			// With offset 0 the buffer is passed as is together with length; otherwise the slice
			// from offset to offset + length is copied so that it starts at index 0.
			blockWriter.writeBuffer(offset == 0 ? buffer : Arrays.copyOfRange(buffer, offset, offset + length), length);
		}
		catch (IOException ex) {
		}
	}
}
