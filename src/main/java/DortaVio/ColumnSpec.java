package DortaVio;

/**
 * A constant given as a name-value item, or a parameter: a {@link LiteralValue} whose name is
 * its text.
 */
public class ColumnSpec extends LiteralValue {

	public ColumnSpec(Range range) {
		super(range);
	}

	public ColumnSpec(DataType type, String text) {
		super(type, text);
	}

	public ColumnSpec(String text) {
		super(text);
	}

	/** The length of the text of the value. */
	public int getSize() {
		String v = getValue();
		return v == null ? 0 : v.length();
	}

	/** The SQL text of the value. */
	public String toSql() {
		return toString();
	}

	@Override
	public Object clone() {
		return isParameter() ? new ColumnSpec(getParameterName()) : new ColumnSpec(getRange());
	}
}
