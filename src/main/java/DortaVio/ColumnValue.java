package DortaVio;

/**
 * A value an expression gives for a row, with the JDBC type it has when the expression knows it
 * (otherwise the type follows from the value).
 */
public class ColumnValue implements JsonKey {
	private static final int TYPE_FROM_VALUE = Integer.MIN_VALUE;

	private final Object value;
	private final int type;

	public ColumnValue(Object value) {
		this(value, TYPE_FROM_VALUE);
	}

	public ColumnValue(double value) {
		this(Double.valueOf(value), java.sql.Types.DOUBLE);
	}

	public ColumnValue(Object value, int type) {
		this.value = value;
		this.type = type;
	}

	@Override
	public Object getValue() {
		return this.value;
	}

	@Override
	public boolean isNull() {
		return this.value == null;
	}

	@Override
	public DataType getSource() {
		return JsonKey.sourceOf(this.value);
	}

	@Override
	public int getTypeInfo() {
		return this.type == TYPE_FROM_VALUE ? JsonKey.typeOf(this.value) : this.type;
	}

	@Override
	public int compareItem(JsonKey other) {
		return JsonKey.compareKeys(this, other);
	}

	@Override
	public int compareTo(JsonKey other) {
		return JsonKey.compareKeys(this, other);
	}

	@Override
	public String toString() {
		return String.valueOf(this.value);
	}
}
