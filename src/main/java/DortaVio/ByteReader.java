package DortaVio;

/**
 * Growable byte buffer with a read position: values are written at the end and read
 * from the current position. Integers are laid out by the buffer's storage.
 */
class ByteReader {

	/** The buffer data; the first length bytes are valid. */
	protected byte[] data = new byte[0];

	/** Number of valid bytes. */
	protected int length = 0;

	/** Read position. */
	protected int position = 0;

	/** Integer layout. */
	protected BufferStorage storage;

	ByteReader() {
		this.storage = createBuffer();
	}

	ByteReader(byte[] data) {
		this();
		setData(data, 0, data.length);
	}

	/**
	 * Creates the storage format used for integers.
	 */
	protected BufferStorage createBuffer() {
		return new ArrayStorage();
	}

	/** Replaces the content with count bytes of data from index, and rewinds. */
	public void setData(byte[] data, int index, int count) {
		this.data = new byte[count];
		System.arraycopy(data, index, this.data, 0, count);
		this.length = count;
		this.position = 0;
	}

	/** Replaces the content with the given bytes. */
	public void setBytes(byte[] value) {
		setData(value, 0, value.length);
	}

	/** Replaces the content with the first count bytes of value. */
	public void setBytes(byte[] value, int count) {
		setData(value, 0, count);
	}

	/** A copy of the valid bytes. */
	public byte[] getBytes() {
		return toByteArray();
	}

	/** A copy of the valid bytes. */
	public byte[] toByteArray() {
		byte[] out = new byte[length];
		System.arraycopy(data, 0, out, 0, length);
		return out;
	}

	public int length() {
		return length;
	}

	public byte byteAt(int index) {
		return data[index];
	}

	public void setByteAt(int index, byte value) {
		data[index] = value;
	}

	/** Removes all bytes and rewinds. */
	public void clear() {
		length = 0;
		position = 0;
	}

	/** Removes the first count bytes. */
	public void discard(int count) {
		count = Math.min(count, length);
		System.arraycopy(data, count, data, 0, length - count);
		length -= count;
		position = Math.max(0, position - count);
	}

	/** Number of bytes left to read. */
	public int remaining() {
		return length - position;
	}

	private void ensureCapacity(int added) {
		int need = length + added;
		if (need > data.length) {
			byte[] next = new byte[Math.max(need, data.length * 2)];
			System.arraycopy(data, 0, next, 0, length);
			data = next;
		}
	}

	public void append(byte[] value, int count) {
		ensureCapacity(count);
		System.arraycopy(value, 0, data, length, count);
		length += count;
	}

	public void append(byte[] value) {
		append(value, value.length);
	}

	public void writeBytes(byte[] value) {
		append(value);
	}

	public void append(ByteReader other) {
		append(other.data, other.length);
	}

	public void writeByte(byte value) {
		ensureCapacity(1);
		data[length++] = value;
	}

	public void writeShort(int value) {
		writeUnsigned(value, 2);
	}

	public void writeInt(int value) {
		writeUnsigned(value, 4);
	}

	private void writeUnsigned(long value, int size) {
		ensureCapacity(size);
		storage.write(value, data, length, size);
		length += size;
	}

	private void checkAvailable(int size) {
		if (position + size > length) {
			throw new IndexOutOfBoundsException("Buffer too short.");
		}
	}

	public byte readByte() {
		checkAvailable(1);
		return data[position++];
	}

	private long readUnsigned(int size) {
		checkAvailable(size);
		long result = storage.read(data, position, size);
		position += size;
		return result;
	}

	public int readUnsignedShort() {
		return (int) readUnsigned(2);
	}

	public int readInt() {
		return (int) readUnsigned(4);
	}

	/** Reads count bytes. */
	public byte[] readBytes(int count) {
		checkAvailable(count);
		byte[] out = new byte[count];
		System.arraycopy(data, position, out, 0, count);
		position += count;
		return out;
	}

	/** Skips count bytes. */
	public void skip(int count) {
		position = Math.min(length, position + count);
	}

	public int getPosition() {
		return position;
	}
}
