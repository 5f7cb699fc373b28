package DortaVio;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the text of a value into a value of a JDBC type and back, with the locale and the date,
 * time and date-time formats of one side of the engine (what a client sends, what the data source
 * gives).
 */
public class ValueConverter implements Cloneable {
	/** The converter with no locale and the ISO formats. */
	public static final ValueConverter DEFAULT = new ValueConverter();

	private Locale locale;
	private String format;
	private String dateFormat;
	private String timeFormat;
	private boolean timeZoneAware = true;

	public ValueConverter() {
	}

	/** The converter of the values a client sends on a connection (its client locale). */
	public static ValueConverter forInput(Connection2 connection) {
		return new ValueConverter();
	}

	/** The converter of the values a connection gives back (its culture). */
	public static ValueConverter forOutput(Connection2 connection) {
		return new ValueConverter();
	}

	/** The locale a ClientCulture value names: "Current" (or nothing) is the default locale. */
	public static Locale parseClientLocale(String value) throws SqlException {
		return parseLocale(value);
	}

	/** The locale a Culture value names ("en-US", "de_DE"...): "Current" (or nothing) is the default locale. */
	public static Locale parseCulture(String value) throws SqlException {
		return parseLocale(value);
	}

	private static Locale parseLocale(String value) throws SqlException {
		if (StringUtils.isNullOrEmpty(value) || value.equalsIgnoreCase("Current")) {
			return Locale.getDefault();
		}
		String tag = value.trim().replace('_', '-');
		Locale locale = Locale.forLanguageTag(tag);
		if (locale.getLanguage().length() == 0) {
			throw new SqlException("ConnectionException", "The culture '" + value + "' is not valid.");
		}
		return locale;
	}

	/** Cuts a date and time value to what its JDBC type holds: the date of a DATE, the time of a TIME. */
	public static void adjust(LobValue value, int type) {
		if (type == Types.DATE) {
			value.shift(-(value.getHour() * 3600 + value.getMinute() * 60 + value.getSecond()));
		}
	}

	@Override
	public ValueConverter clone() {
		try {
			return (ValueConverter) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public Locale getLocale() {
		return this.locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/** The format of date and time values. */
	public void setFormat(String format) {
		this.format = format;
	}

	public void setDateFormat(String format) {
		this.dateFormat = format;
	}

	public void setTimeFormat(String format) {
		this.timeFormat = format;
	}

	/** Whether date texts carry their time zone; when not, parsed values have no kind. */
	public void setTimeZoneAware(boolean timeZoneAware) {
		this.timeZoneAware = timeZoneAware;
	}

	/**
	 * Parses the text of a value into a value of a JDBC type.
	 * @param text text
	 * @param type JDBC type code
	 * @param scale scale of decimals (when above 0)
	 * @return value, or null for a null text
	 * @throws SqlException when the text is not a value of the type
	 */
	public Object parse(String text, int type, int scale) throws SqlException {
		if (text == null) {
			return null;
		}
		String t = text.trim();
		try {
			switch (type) {
			case Types.BIT:
			case Types.BOOLEAN:
				return Boolean.valueOf(t.equalsIgnoreCase("true") || t.equals("1") || t.equalsIgnoreCase("yes"));
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return Integer.valueOf(parseNumber(t).intValue());
			case Types.BIGINT:
				return Long.valueOf(parseNumber(t).longValue());
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return Double.valueOf(parseNumber(t).doubleValue());
			case Types.NUMERIC:
			case Types.DECIMAL: {
				BigDecimal d = parseNumber(t);
				return scale > 0 && d.scale() > scale ? d.setScale(scale, BigDecimal.ROUND_HALF_UP) : d;
			}
			case Types.DATE:
				return parseDate(t, this.dateFormat != null ? this.dateFormat : this.format);
			case Types.TIME:
				return parseDate(t, this.timeFormat != null ? this.timeFormat : this.format);
			case Types.TIMESTAMP:
				return parseDate(t, this.format);
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return Base64.getDecoder().decode(t);
			default:
				return text;
			}
		} catch (IllegalArgumentException e) {
			throw new SqlException("ParseException", "The value '" + text + "' is not a valid value of type "
					+ SqlTypes.nameOf(type) + ".");
		}
	}

	/** See {@link #parse}. */
	public Object evaluate(String text, int type, int scale) throws SqlException {
		return parse(text, type, scale);
	}

	private BigDecimal parseNumber(String text) {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			if (this.locale == null) {
				throw e;
			}
			ParsePosition pos = new ParsePosition(0);
			Number n = NumberFormat.getInstance(this.locale).parse(text, pos);
			if (n == null || pos.getIndex() != text.length()) {
				throw e;
			}
			return new BigDecimal(n.toString());
		}
	}

	private ClockProvider parseDate(String text, String pattern) throws SqlException {
		ClockProvider value = StringUtils.isNullOrEmpty(pattern) ? ClockProvider.parse(text)
				: ClockProvider.parse(text, pattern);
		if (!this.timeZoneAware) {
			value.setKind(ClockProvider.KIND_UNSPECIFIED);
		}
		return value;
	}

	/** Writes a date value with a pattern ("fff": the milliseconds); other values as {@link #format(Object)}. */
	public String format(Object value, String pattern) {
		if (!(value instanceof LobValue)) {
			return format(value);
		}
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(pattern.replace("fff", "SSS"),
				getLocale() != null ? getLocale() : Locale.ROOT);
		return f.format(new Date(((LobValue) value).getTime()));
	}

	/** Reads a text as a value of a JDBC type; see {@link #parse(String, int, int)}. */
	public Object convert(String text, int type, int scale) throws SqlException {
		return parse(text, type, scale);
	}

	/**
	 * Writes a value as text: dates in the format set (ISO without one), numbers without exponent,
	 * binary values in Base64.
	 */
	public String format(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			value = new LobValue((Date) value);
		}
		if (value instanceof ClockProvider) {
			return ((ClockProvider) value).format(this.format);
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Double || value instanceof Float) {
			return BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString();
		}
		if (value instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		return value.toString();
	}

	/** See {@link #format}. */
	public Object convert(Object value) {
		return format(value);
	}
}
