package DortaVio;

/**
 * Reads and writes integers of 1 to 8 bytes in network (big-endian) order.
 */
class SimpleBlockIo extends BlockIo {

	@Override
	public void write(long value, byte[] data, int offset, int size) {
		for (int i = size - 1; i >= 0; i--) {
			data[offset + i] = (byte) value;
			value >>>= 8;
		}
	}

	@Override
	public long read(byte[] data, int offset, int size) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}
}
