package DortaVio;

/**
 * The 7z Delta filter: each byte is stored as the difference to the byte distance places
 * before it. The property byte is the distance minus one.
 */
class DeltaFilter implements CoderFilter {

	private int distance = 1;
	private final byte[] history = new byte[256];
	private long position;

	public DeltaFilter() {
	}

	@Override
	public void reset() {
		java.util.Arrays.fill(history, (byte) 0);
		position = 0;
	}

	@Override
	public void setProperties(byte[] properties) {
		distance = properties != null && properties.length > 0 ? (properties[0] & 0xFF) + 1 : 1;
		reset();
	}

	@Override
	public byte[] getProperties() {
		return new byte[] {(byte) (distance - 1)};
	}

	@Override
	public int filter(byte[] data, int size, boolean encoding) {
		for (int i = 0; i < size; i++) {
			int slot = (int) (position++ % distance);
			byte b = data[i];
			if (encoding) {
				data[i] = (byte) (b - history[slot]);
				history[slot] = b;
			}
			else {
				byte original = (byte) (b + history[slot]);
				data[i] = original;
				history[slot] = original;
			}
		}
		return size;
	}
}
