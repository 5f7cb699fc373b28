package DortaVio;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A literal value of the SQL engine: its kind (a {@link DataType}) and the value, with the format
 * that date values are written in. The read methods give the value in the form asked for, or the
 * default when the value is null.
 */
public class Range {
	/** The format date and time literals are written in when nothing else is set. */
	public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** An unset value that carries the default format. */
	public static final Range DEFAULT = new Range(DataType.NULL, null, DEFAULT_FORMAT);

	private final DataType type;
	private final Object value;
	public final String format;

	public Range(DataType type, Object value) {
		this(type, value, null);
	}

	public Range(DataType type, Object value, String format) {
		this.type = type == null ? DataType.NULL : type;
		this.value = value;
		this.format = format == null ? DEFAULT_FORMAT : format;
	}

	/**
	 * A value of a JDBC type (java.sql.Types), with the format of the source's settings for
	 * its kind: the date format for DATE, the time format for TIME, else the date and time format.
	 */
	public Range(int sqlType, Object value, DateFormatSettings settings) {
		this(kindOf(sqlType), value, settings == null ? null
				: sqlType == java.sql.Types.DATE ? settings.getDateFormat()
				: sqlType == java.sql.Types.TIME ? settings.getTimeFormat()
				: settings.getDatetimeFormat());
	}

	/** The kind of literal that stands for a JDBC type. */
	private static DataType kindOf(int sqlType) {
		switch (sqlType) {
		case java.sql.Types.NULL:
			return DataType.NULL;
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			return DataType.BOOLEAN;
		case java.sql.Types.TINYINT:
			return DataType.BYTE;
		case java.sql.Types.SMALLINT:
			return DataType.SHORT;
		case java.sql.Types.INTEGER:
			return DataType.INTEGER;
		case java.sql.Types.BIGINT:
			return DataType.LONG;
		case java.sql.Types.REAL:
		case java.sql.Types.FLOAT:
			return DataType.FLOAT;
		case java.sql.Types.DOUBLE:
			return DataType.DOUBLE;
		case java.sql.Types.DECIMAL:
			return DataType.DECIMAL;
		case java.sql.Types.NUMERIC:
			return DataType.NUMBER;
		case java.sql.Types.DATE:
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
		case java.sql.Types.TIME_WITH_TIMEZONE:
		case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
			return DataType.DATETIME;
		default:
			return DataType.STRING;
		}
	}

	/** The null literal. */
	public static Range nullValue() {
		return new Range(DataType.NULL, null);
	}

	/** The empty string literal. */
	public static Range emptyString() {
		return new Range(DataType.STRING, "");
	}

	/** A value that is not known (not a constant). */
	public static Range empty() {
		return new Range(DataType.NULL, null);
	}

	/** A range with no bounds: no known value. */
	public static Range unbounded() {
		return new Range(DataType.NULL, null);
	}

	public DataType getType() {
		return this.type;
	}

	public DataType getDataType() {
		return this.type;
	}

	public DataType getKind() {
		return this.type;
	}

	/** The JDBC type code of the kind. */
	public int getTypeCode() {
		return this.type.getCode();
	}

	public Object getValue() {
		return this.value;
	}

	public Object getRawValue() {
		return this.value;
	}

	/** The number of characters of the value as text. */
	public int getTextLength() {
		String text = format((String) null);
		return text == null ? 0 : text.length();
	}

	/** The value as text (dates in the format of the literal), or the default when it is null. */
	public String format(String defaultValue) {
		if (this.value == null) {
			return defaultValue;
		}
		if (this.value instanceof ClockProvider) {
			return ((ClockProvider) this.value).format(this.format);
		}
		if (this.value instanceof Date) {
			return new LobValue((Date) this.value).format(this.format);
		}
		if (this.value instanceof Double || this.value instanceof Float) {
			double d = ((Number) this.value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return Double.toString(d);
			}
			return BigDecimal.valueOf(d).toPlainString();
		}
		if (this.value instanceof BigDecimal) {
			return ((BigDecimal) this.value).toPlainString();
		}
		return Converter.asString(this.value, defaultValue);
	}

	public String asString(String defaultValue) {
		return format(defaultValue);
	}

	public String getText(String defaultValue) {
		return format(defaultValue);
	}

	public String asText(String defaultValue) {
		return format(defaultValue);
	}

	public boolean toBoolean(boolean defaultValue) {
		return Converter.toBoolean(this.value, defaultValue);
	}

	public boolean asBoolean(boolean defaultValue) {
		return toBoolean(defaultValue);
	}

	public int getInt(int defaultValue) {
		return Converter.toInt(this.value, defaultValue);
	}

	/** The value as a number, or the default when it is null or not a number. */
	public Double asDouble(Double defaultValue) {
		if (this.value == null) {
			return defaultValue;
		}
		if (this.value instanceof Number) {
			return Double.valueOf(((Number) this.value).doubleValue());
		}
		try {
			return Double.valueOf(this.value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The value as a date, or the default when it is null or not a date. */
	public LobValue asDate(LobValue defaultValue) {
		if (this.value instanceof LobValue) {
			return (LobValue) this.value;
		}
		if (this.value instanceof ClockProvider) {
			return new LobValue((ClockProvider) this.value);
		}
		if (this.value instanceof Date) {
			return new LobValue((Date) this.value);
		}
		if (this.value == null) {
			return defaultValue;
		}
		try {
			return LobValue.parse(this.value.toString());
		} catch (SqlException e) {
			return defaultValue;
		}
	}

	@Override
	public String toString() {
		return format("NULL");
	}
}
