/*
 * ByteReader backed by ArrayStorage. It can be built empty, over an array slice, over a whole
 * array, or over a new zeroed array of a given size.
 */
package DortaVio;

class ByteArrayBuffer extends ByteReader {

	ByteArrayBuffer() {
		super();
	}

	ByteArrayBuffer(byte[] data, int index, int count) {
		this();
		setData(data, index, count);
	}

	ByteArrayBuffer(byte[] data) {
		this(data, 0, data.length);
	}
	ByteArrayBuffer(int size) {
		this(new byte[size]);
	}

	@Override
	protected BufferStorage createBuffer() {
		return new ArrayStorage();
	}
}
