package DortaVio;

/**
 * A growable list of ints.
 */
class IntList {
	private int[] items = new int[16];
	private int count = 0;

	public void add(int value) {
		if (count == items.length) {
			int[] n = new int[items.length * 2];
			System.arraycopy(items, 0, n, 0, count);
			items = n;
		}
		items[count++] = value;
	}

	public int get(int index) {
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
		}
		return items[index];
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public void clear() {
		count = 0;
	}
}
