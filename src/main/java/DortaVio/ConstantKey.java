package DortaVio;

/**
 * A constant cell value with its text and precision, as columns with a
 * fixed source (literals, parameters) hold it.
 */
public class ConstantKey implements JsonKey {

	/** The NULL constant. */
	public static final ConstantKey NULL = new ConstantKey(null, "NULL", 0);

	private Object value;
	private final String text;
	private final int precision;

	public ConstantKey(Object value, String text, int precision) {
		this.value = value;
		this.text = text;
		this.precision = precision;
	}

	/** Replaces the value. */
	public void setValue(Object value) {
		this.value = value;
	}

	/** The precision of the value. */
	public int getPrecision() {
		return precision;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JsonKey && compareTo((JsonKey) o) == 0;
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value instanceof Number ? Double.valueOf(((Number) value).doubleValue()).hashCode() : value.hashCode();
	}

	@Override
	public String toString() {
		return text != null ? text : String.valueOf(value);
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
	public int getTypeInfo() {
		return JsonKey.typeOf(getValue());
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
