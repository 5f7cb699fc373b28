package DortaVio;

/**
 * Storage format of a byte buffer: how multi-byte integers are laid out in its bytes.
 */
abstract class BufferStorage {

	/** Stores the low size bytes of value into data at offset. */
	public abstract void write(long value, byte[] data, int offset, int size);

	/** Reads a size-byte unsigned integer from data at offset. */
	public abstract long read(byte[] data, int offset, int size);
}
