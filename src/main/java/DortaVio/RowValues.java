package DortaVio;

/**
 * Placeholder cell values of joined rows.
 */
public final class RowValues implements JsonKey {

	/** The cell of a missing side in an outer join: NULL. */
	public static final RowValues ROW_NONE = new RowValues();

	private RowValues() {
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public String toString() {
		return "NULL";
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
