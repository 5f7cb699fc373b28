package DortaVio;

/**
 * A constant of a statement (string, number, boolean, date or NULL) or a parameter of it
 * ("?", "@name", ":name"), which gets its value when the statement is run.
 */
public class LiteralValue extends AbstractSignatureNode {
	private final Range range;
	private final String parameterName;

	/** A constant. */
	public LiteralValue(Range range) {
		this.range = range == null ? Range.nullValue() : range;
		this.parameterName = null;
	}

	/** A constant of the given kind, written as text. */
	public LiteralValue(DataType type, String text) {
		this(new Range(type, text));
	}

	/** A parameter when the text starts with '@', ':' or is '?', else a string constant. */
	public LiteralValue(String text) {
		if (text != null && (text.startsWith("@") || text.startsWith("?")
				|| (text.startsWith(":") && text.length() > 1))) {
			this.parameterName = text;
			this.range = Range.empty();
		} else {
			this.parameterName = null;
			this.range = new Range(text == null ? DataType.NULL : DataType.STRING, text);
		}
	}

	/** The parameter name as written ("@p1", "?"), or null for a constant. */
	public String getParameterName() {
		return parameterName;
	}

	/** Whether this is a parameter. */
	public boolean isParameter() {
		return parameterName != null;
	}

	/** The kind of the constant. */
	public DataType getType() {
		return range.getType();
	}

	/** The java.sql.Types code of the constant. */
	public int getSqlType() {
		// a number written without a fraction or an exponent is an INTEGER
		if (range.getType() == DataType.NUMBER && parameterName == null && getValue() != null && getValue().matches("-?\\d{1,9}")) {
			return java.sql.Types.INTEGER;
		}
		return range.getTypeCode();
	}

	/** The value: the parameter name, else the constant as text (null for NULL). */
	public String getValue() {
		if (parameterName != null) {
			return parameterName;
		}
		return range.getValue() == null ? null : range.asString(null);
	}

	/** See {@link #getValue()}. */
	public String getText() {
		return getValue();
	}

	/** See {@link #getValue()}. */
	public String getName() {
		return getValue();
	}

	/** The constant with its kind. */
	public Range getRange() {
		return range;
	}

	/** A constant can be evaluated on its own; a parameter cannot. */
	@Override
	public boolean isEmptyNode() {
		return parameterName == null;
	}

	/** The value of the constant. */
	@Override
	public Range getOwner() {
		return range;
	}

	@Override
	protected void attachChild(AbstractSignatureNode node) {
		throw new IllegalStateException("A literal has no operands");
	}

	@Override
	public Object clone() {
		return parameterName != null ? new LiteralValue(parameterName) : new LiteralValue(range);
	}

	/** The SQL text of the literal. */
	@Override
	public String toString() {
		if (parameterName != null) {
			return parameterName;
		}
		Object v = range.getValue();
		if (v == null) {
			return "NULL";
		}
		String text = range.asString(null);
		switch (range.getType()) {
		case NUMBER:
		case BYTE:
		case SHORT:
		case INTEGER:
		case LONG:
		case FLOAT:
		case DOUBLE:
		case DECIMAL:
			return text;
		case BOOLEAN:
			return range.toBoolean(false) ? "TRUE" : "FALSE";
		default:
			return "'" + text.replace("'", "''") + "'";
		}
	}
}
