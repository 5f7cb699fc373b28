package DortaVio;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A parameter of a statement: its name, its JDBC type (java.sql.Types), its value and its
 * direction (0 not given, 1 output, 2 input, 3 input and output), with the format dates are
 * written in when the value is read as text.
 */
public class Param {
	/** The direction is not given (input). */
	public static final int DIRECTION_NONE = 0;
	/** An output parameter. */
	public static final int DIRECTION_OUT = 1;
	/** An input parameter. */
	public static final int DIRECTION_IN = 2;
	/** An input and output parameter. */
	public static final int DIRECTION_INOUT = 3;

	private String name;
	private int type;
	private int direction;
	private Object value;
	private String format;

	public Param(String name, Object value) {
		this(name, java.sql.Types.VARCHAR, DIRECTION_NONE, value);
	}

	public Param(String name, int type, Object value) {
		this(name, type, DIRECTION_NONE, value);
	}

	public Param(String name, int type, int direction, Object value) {
		this.name = name;
		this.type = type;
		this.direction = direction;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The JDBC type (java.sql.Types). */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The direction: 0 not given, 1 output, 2 input, 3 input and output. */
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** The format dates are written in by {@link #getStringValue()}, or null. */
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/** The value as text: dates in the format set, else the plain text; null for null. */
	public String getStringValue() {
		if (value == null) {
			return null;
		}
		if (value instanceof Date && format != null) {
			return new SimpleDateFormat(format).format((Date) value);
		}
		return Converter.asString(value, null);
	}

	@Override
	public String toString() {
		return name + "=" + getStringValue();
	}
}
