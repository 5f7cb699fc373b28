/*
 * Pairs positions with values through two parallel arrays; size comes from values, so indices must
 * be at least as long.
 */
package DortaVio;

class IndexedValues extends IndexedValueBase {
	private int[] indices = null;
	private Object[] values = null;

	public IndexedValues(int[] indices, Object[] values) {
		this.indices = indices;
		this.values = values;
	}

	public int size() {
		return this.values.length;
	}

	public int indexAt(int i) {
		return this.indices[i];
	}

	public Object valueAt(int i) {
		return this.values[i];
	}
}
