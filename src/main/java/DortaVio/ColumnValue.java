package DortaVio;

/**
 * A value an expression gives for a row, with the JDBC type it has when the expression knows it
 * (otherwise the type follows from the value).
 */
public class ColumnValue implements JsonKey, DataItem {
	private static final int TYPE_FROM_VALUE = Integer.MIN_VALUE;
	// the kinds of values, in the order DataValue numbers them
	private static final int KIND_BYTE = 0;
	private static final int KIND_SHORT = 1;
	private static final int KIND_INTEGER = 2;
	private static final int KIND_LONG = 3;
	private static final int KIND_FLOAT = 4;
	private static final int KIND_DOUBLE = 5;
	private static final int KIND_STRING = 6;
	private static final int KIND_BOOLEAN = 7;
	private static final int KIND_DATE = 8;
	private static final int KIND_DECIMAL = 9;
	private static final int KIND_BINARY = 10;
	private static final int KIND_NULL = 11;

	private Object value;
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
	public void setValue(Object value) {
		this.value = value;
	}

	/** A value read from text replaces the text. */
	@Override
	public void onParsed(Object value) {
		this.value = value;
	}

	/** The kind of the value as the value operations index it (the ordinal of the value kinds of DataValue). */
	@Override
	public int getType() {
		Object v = this.value;
		if (v == null)
			return KIND_NULL;
		if (v instanceof Long)
			return KIND_LONG;
		if (v instanceof Integer)
			return KIND_INTEGER;
		if (v instanceof Double)
			return KIND_DOUBLE;
		if (v instanceof Float)
			return KIND_FLOAT;
		if (v instanceof Boolean)
			return KIND_BOOLEAN;
		if (v instanceof String)
			return KIND_STRING;
		if (v instanceof java.util.Date)
			return KIND_DATE;
		if (v instanceof Short)
			return KIND_SHORT;
		if (v instanceof Byte)
			return KIND_BYTE;
		if (v instanceof java.math.BigDecimal)
			return KIND_DECIMAL;
		if (v instanceof byte[])
			return KIND_BINARY;
		return KIND_NULL;
	}

	/** The JDBC type of the value. */
	@Override
	public int getSqlType() {
		return getTypeInfo();
	}

	/** Compares the values in SQL order (NULL first). */
	@Override
	public int compareWith(DataItem other) {
		return JsonKey.compareValues(this.value, other == null ? null : other.getValue());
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
