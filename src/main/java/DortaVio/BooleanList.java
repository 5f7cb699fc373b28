package DortaVio;

/**
 * A growable list of booleans.
 */
class BooleanList {
	private boolean[] items = new boolean[16];
	private int count = 0;

	public void add(boolean value) {
		if (count == items.length) {
			boolean[] n = new boolean[items.length * 2];
			System.arraycopy(items, 0, n, 0, count);
			items = n;
		}
		items[count++] = value;
	}

	public boolean get(int index) {
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
		}
		return items[index];
	}

	public void set(int index, boolean value) {
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
		}
		items[index] = value;
	}

	public int size() {
		return count;
	}
}
