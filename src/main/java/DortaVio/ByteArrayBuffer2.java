package DortaVio;

/**
 * Growable byte array: bytes are appended at the end and removed or extracted from any place.
 */
class ByteArrayBuffer2 {
	private byte[] data = new byte[256];
	private int count = 0;

	public ByteArrayBuffer2() {
	}

	private void ensureCapacity(int added) {
		int need = count + added;
		if (need > data.length) {
			byte[] next = new byte[Math.max(need, data.length * 2)];
			System.arraycopy(data, 0, next, 0, count);
			data = next;
		}
	}

	public void append(byte[] bytes) {
		append(bytes, 0, bytes.length);
	}

	public void append(byte[] bytes, int offset, int length) {
		ensureCapacity(length);
		System.arraycopy(bytes, offset, data, count, length);
		count += length;
	}

	public int size() {
		return count;
	}

	public byte byteAt(int index) {
		return data[index];
	}

	/** Removes length bytes starting at offset. */
	public void remove(int offset, int length) {
		length = Math.min(length, count - offset);
		System.arraycopy(data, offset + length, data, offset, count - offset - length);
		count -= length;
	}

	/** Removes length bytes starting at offset and returns them. */
	public byte[] extract(int offset, int length) {
		length = Math.min(length, count - offset);
		byte[] out = new byte[length];
		System.arraycopy(data, offset, out, 0, length);
		remove(offset, length);
		return out;
	}

	/** Removes all bytes and returns them. */
	public byte[] extractAll() {
		return extract(0, count);
	}

	public void clear() {
		count = 0;
	}
}
