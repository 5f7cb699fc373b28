package DortaVio;

/**
 * Big-endian (network order) storage of integers in a byte array.
 */
class ArrayStorage extends BufferStorage {

	@Override
	public void write(long value, byte[] data, int offset, int size) {
		for (int i = size - 1; i >= 0; i--) {
			data[offset + i] = (byte) value;
			value >>>= 8;
		}
	}

	@Override
	public long read(byte[] data, int offset, int size) {
		long result = 0;
		for (int i = 0; i < size; i++) {
			result = (result << 8) | (data[offset + i] & 0xff);
		}
		return result;
	}
}
