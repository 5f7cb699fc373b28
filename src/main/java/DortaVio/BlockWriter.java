package DortaVio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects written bytes into pooled blocks and writes each block to the output
 * when it is full or flushed.
 */
class BlockWriter {
	private final OutputStream output;
	private final BufferPool pool;
	private ByteBlockBuffer current;

	public BlockWriter(OutputStream output, BufferPool pool) {
		this.output = output;
		this.pool = pool;
		this.current = pool.acquire();
	}

	public void write(byte[] block, int pos, int len) throws IOException {
		while (len > 0) {
			int n = Math.min(len, current.getCapacity() - current.getPosition());
			try {
				current.write(block, pos, n);
			}
			catch (Exception ex) {
				throw new IOException(ex.getMessage(), ex);
			}
			pos += n;
			len -= n;
			if (current.getPosition() == current.getCapacity()) {
				writeBlock();
			}
		}
	}

	/** Writes the first length bytes of buffer. */
	public void writeBuffer(byte[] buffer, int length) throws IOException {
		write(buffer, 0, length);
	}

	private void writeBlock() throws IOException {
		if (current.getPosition() > 0) {
			output.write(current.getBuffer(), 0, current.getPosition());
			current.recycle();
			current = pool.acquire();
		}
	}

	/** Writes the pending bytes and flushes the output. */
	public void flush() throws IOException {
		writeBlock();
		output.flush();
	}

	/** Writes the pending bytes and hands the block back to the pool. */
	public void close() throws IOException {
		flush();
		current.recycle();
		pool.detach();
	}
}
