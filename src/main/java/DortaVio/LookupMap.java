package DortaVio;

import java.util.TreeMap;

/**
 * The set of values of a subquery column, looked up by value for IN tests.
 */
public class LookupMap extends TreeMap<JsonKey, JsonKey> implements JsonKey {

	private final int type;

	public LookupMap(int type) {
		this.type = type;
	}

	/** Adds a value to the set. */
	public void addValue(JsonKey key) {
		if (key != null && !key.isNull())
			put(key, key);
	}

	/** True when the value is in the set. */
	public boolean matches(JsonKey key) {
		return key != null && containsKey(key);
	}

	/** The set itself stands for the value; it is NULL when empty. */
	@Override
	public Object getValue() {
		return isEmpty() ? null : keySet();
	}

	@Override
	public int getTypeInfo() {
		return type;
	}

	@Override
	public int compareTo(JsonKey other) {
		if (other instanceof LookupMap)
			return size() - ((LookupMap) other).size();
		return JsonKey.compareKeys(this, other);
	}

	@Override
	public boolean isNull() {
		return isEmpty();
	}

	@Override
	public DataType getSource() {
		return DataType.NULL;
	}

	@Override
	public int compareItem(JsonKey other) {
		return compareTo(other);
	}
}
