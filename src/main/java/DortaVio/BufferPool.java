package DortaVio;

import java.util.ArrayDeque;

/**
 * Pool of equally sized byte blocks shared by the writers attached to it. Blocks handed
 * back are reused; when the last writer detaches the free blocks are dropped.
 */
class BufferPool {
	private final int bufferSize;
	private final ArrayDeque<ByteBlockBuffer> free = new ArrayDeque<ByteBlockBuffer>();
	private int users = 0;

	public BufferPool(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	/** Registers a writer that uses this pool. */
	public synchronized void attach(Object user) {
		users++;
	}

	/** Unregisters a writer; the free blocks are dropped when none is left. */
	public synchronized void detach() {
		if (users > 0) {
			users--;
		}
		if (users == 0) {
			free.clear();
		}
	}

	/** Returns a free block, or a new one when none is free. */
	public synchronized ByteBlockBuffer acquire() {
		ByteBlockBuffer buffer = free.poll();
		if (buffer == null) {
			buffer = new ByteBlockBuffer(bufferSize, this);
		}
		buffer.setPosition(0);
		return buffer;
	}

	/** Hands a block back for reuse. */
	public synchronized void release(ByteBlockBuffer buffer) {
		if (users > 0 && buffer.getCapacity() == bufferSize) {
			free.push(buffer);
		}
	}
}
