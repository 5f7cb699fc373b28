package DortaVio;

/**
 * A value with its SQL type, identifying a node (window states are keyed by
 * their instance number).
 */
abstract class IndexedNode implements JsonKey {

	private final Object value;
	private final int type;

	protected IndexedNode(Object value, int type) {
		this.value = value;
		this.type = type;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public int getTypeInfo() {
		return type;
	}
	@Override
	public boolean isNull() {
		return getValue() == null;
	}

	@Override
	public DataType getSource() {
		return JsonKey.sourceOf(getValue());
	}

	@Override
	public int compareItem(JsonKey other) {
		return compareTo(other);
	}

	@Override
	public int compareTo(JsonKey other) {
		return JsonKey.compareKeys(this, other);
	}
}
