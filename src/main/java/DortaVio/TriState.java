package DortaVio;

/**
 * The three values of SQL logic.
 */
public final class TriState implements MatchResult {

	public static final TriState TRUE = new TriState(Boolean.TRUE);
	public static final TriState FALSE = new TriState(Boolean.FALSE);
	public static final TriState UNKNOWN = new TriState(null);

	private final Boolean value;

	private TriState(Boolean value) {
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	/** SQL AND. */
	public TriState and(TriState other) {
		if (this == FALSE || other == FALSE)
			return FALSE;
		if (this == UNKNOWN || other == UNKNOWN)
			return UNKNOWN;
		return TRUE;
	}

	/** SQL OR. */
	public TriState or(TriState other) {
		if (this == TRUE || other == TRUE)
			return TRUE;
		if (this == UNKNOWN || other == UNKNOWN)
			return UNKNOWN;
		return FALSE;
	}

	/** SQL NOT. */
	public TriState not() {
		return this == UNKNOWN ? UNKNOWN : (this == TRUE ? FALSE : TRUE);
	}

	/** The value for a Java boolean (null gives UNKNOWN). */
	public static TriState of(Boolean b) {
		return b == null ? UNKNOWN : (b ? TRUE : FALSE);
	}

	@Override
	public String toString() {
		return value == null ? "UNKNOWN" : value.toString().toUpperCase();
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
