package DortaVio;

import java.nio.charset.StandardCharsets;

/**
 * Growable byte buffer that collects bytes and text (UTF-8) and hands them back
 * as a byte array or a string.
 */
class ByteAccumulator {

	private byte[] data;

	private int size;

	ByteAccumulator() {
		this(256);
	}

	ByteAccumulator(int capacity) {
		data = new byte[capacity];
		size = 0;
	}

	private void ensureCapacity(int added) {
		int need = size + added;
		if (need > data.length) {
			byte[] next = new byte[Math.max(need, data.length * 2)];
			System.arraycopy(data, 0, next, 0, size);
			data = next;
		}
	}

	/** Appends len bytes of b starting at off. */
	public void write(byte[] b, int off, int len) {
		ensureCapacity(len);
		System.arraycopy(b, off, data, size, len);
		size += len;
	}

	/** Appends one byte. */
	public void write(int b) {
		ensureCapacity(1);
		data[size++] = (byte) b;
	}

	/** Appends all of the given bytes. */
	public ByteAccumulator append(byte[] b) {
		if (b != null) {
			write(b, 0, b.length);
		}
		return this;
	}

	/** Appends the UTF-8 bytes of the given text. */
	public ByteAccumulator append(String s) {
		if (s != null) {
			append(s.getBytes(StandardCharsets.UTF_8));
		}
		return this;
	}

	/** Appends the content of another accumulator. */
	public ByteAccumulator append(ByteAccumulator other) {
		if (other != null) {
			write(other.data, 0, other.size);
		}
		return this;
	}

	/** Replaces the content with the first len bytes of b. */
	public void assign(byte[] b, int len) {
		size = 0;
		write(b, 0, len);
	}

	/** Removes all bytes. */
	public void clear() {
		size = 0;
	}

	/** Number of bytes held. */
	public int length() {
		return size;
	}

	/** The internal buffer; only the first length() bytes are valid. */
	public byte[] getData() {
		return data;
	}

	/** A copy of the bytes held. */
	public byte[] toByteArray() {
		byte[] out = new byte[size];
		System.arraycopy(data, 0, out, 0, size);
		return out;
	}

	/** The bytes held, decoded as UTF-8. */
	public String getText() {
		return new String(data, 0, size, StandardCharsets.UTF_8);
	}

	/** The bytes held as a string value. */
	public String getValue() {
		return getText();
	}

	@Override
	public String toString() {
		return getText();
	}
}
