package DortaVio;

/**
 * How empty and null values are reported (EmptyValueMode, NullValueMode): as they are, as null, or as
 * empty text.
 */
public enum ValueMode {
	AS_IS,
	AS_NULL,
	AS_EMPTY;

	/** Empty values are reported as they are unless EmptyValueMode says otherwise. */
	public static final ValueMode DEFAULT_EMPTY_MODE = AS_IS;

	/** Null values are reported as they are unless NullValueMode says otherwise. */
	public static final ValueMode DEFAULT_NULL_MODE = AS_IS;

	/** Reads EmptyValueMode: "EmptyAsNull" (or "Null") reports empty values as null. */
	public static ValueMode parseEmptyMode(String value) {
		String v = value == null ? "" : value.trim();
		if ("EmptyAsNull".equalsIgnoreCase(v) || "Null".equalsIgnoreCase(v) || "AsNull".equalsIgnoreCase(v)) {
			return AS_NULL;
		}
		return DEFAULT_EMPTY_MODE;
	}

	/** Reads NullValueMode: "NullAsEmpty" (or "Empty") reports null values as empty text. */
	public static ValueMode parseNullMode(String value) {
		String v = value == null ? "" : value.trim();
		if ("NullAsEmpty".equalsIgnoreCase(v) || "Empty".equalsIgnoreCase(v) || "AsEmpty".equalsIgnoreCase(v)) {
			return AS_EMPTY;
		}
		return DEFAULT_NULL_MODE;
	}

	/** Applies the mode to a value. */
	public Object apply(Object value) {
		if (this == AS_NULL && value instanceof String && ((String) value).length() == 0) {
			return null;
		}
		if (this == AS_EMPTY && value == null) {
			return "";
		}
		return value;
	}
}
