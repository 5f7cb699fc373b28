package DortaVio;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The engine's date and time value: a calendar date and time of day (with nanoseconds) and a kind
 * telling whether it is local time, UTC or unspecified. It reads the clock, parses date texts in
 * the usual layouts or in a given format, formats with .NET-style format strings ("s", "r",
 * "yyyy-MM-dd HH:mm:ss.fff"...), does calendar arithmetic, and converts to epoch milliseconds,
 * .NET ticks and Windows file times.
 */
public class ClockProvider {
	/** Kind of a value whose time zone is not known. */
	public static final int KIND_UNSPECIFIED = 0;
	/** Kind of a value in UTC. */
	public static final int KIND_UTC = 1;
	/** Kind of a value in the local time zone. */
	public static final int KIND_LOCAL = 2;

	/** Seconds from 0001-01-01 to 1970-01-01. */
	private static final long EPOCH_SECONDS_FROM_YEAR_ONE = 62135596800L;
	/** Seconds from 1601-01-01 to 1970-01-01. */
	private static final long EPOCH_SECONDS_FROM_1601 = 11644473600L;

	private static final AtomicLong lastId = new AtomicLong();

	private static final String[] LAYOUTS = new String[] {
			"uuuu-MM-dd['T'][' ']HH:mm[:ss][.SSSSSSSSS][.SSSSSSSS][.SSSSSSS][.SSSSSS][.SSSSS][.SSSS][.SSS][.SS][.S][' '][XXX][XX]",
			"uuuu-MM-dd",
			"uuuu/MM/dd[ HH:mm[:ss][.SSS]]",
			"M/d/uuuu[ h:mm[:ss] a]",
			"M/d/uuuu[ H:mm[:ss][.SSS]]",
			"EEE, d MMM uuuu HH:mm:ss 'GMT'",
			"EEE, d MMM uuuu HH:mm:ss Z",
			"d MMM uuuu[ HH:mm[:ss]]",
			"MMM d, uuuu[ h:mm[:ss] a]",
			"MMMM d, uuuu[ h:mm[:ss] a]",
			"EEEE, MMMM d, uuuu[ h:mm[:ss] a]",
			"HH:mm[:ss][.SSSSSSSSS][.SSSSSSS][.SSSSSS][.SSS]",
			"h:mm[:ss] a" };

	private LocalDateTime value;
	private int kind;

	/** The current local date and time. */
	public ClockProvider() {
		this(fromMillisValue(System.currentTimeMillis(), false), KIND_LOCAL);
	}

	/**
	 * The local date and time of a {@link Date}.
	 * @param date date
	 */
	public ClockProvider(Date date) {
		this(fromMillisValue(date.getTime(), false), KIND_LOCAL);
	}

	/** Midnight of a date. */
	public ClockProvider(int year, int month, int day) {
		this(year, month, day, 0, 0, 0, 0);
	}

	/** A date and time of day. */
	public ClockProvider(int year, int month, int day, int hour, int minute, int second) {
		this(year, month, day, hour, minute, second, 0);
	}

	/**
	 * A date and time of day.
	 * @param year year
	 * @param month month (1-12)
	 * @param day day of month
	 * @param hour hour (0-23)
	 * @param minute minute
	 * @param second second
	 * @param fraction nanoseconds
	 */
	public ClockProvider(int year, int month, int day, int hour, int minute, int second, int fraction) {
		this(LocalDateTime.of(year, month, day, hour, minute, second, fraction), KIND_UNSPECIFIED);
	}

	private ClockProvider(LocalDateTime value, int kind) {
		this.value = value;
		this.kind = kind;
	}

	private static LocalDateTime fromMillisValue(long millis, boolean utc) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), utc ? ZoneOffset.UTC : ZoneId.systemDefault());
	}

	// ------------------------------------------------------------------ clock

	/** The current local date and time. */
	public static ClockProvider now() {
		return new ClockProvider();
	}

	/** See {@link #now()}. */
	public static ClockProvider current() {
		return now();
	}

	/** See {@link #now()}. */
	public static ClockProvider getInstance() {
		return now();
	}

	/**
	 * The date and time of epoch milliseconds.
	 * @param millis milliseconds since 1970-01-01 UTC
	 * @param utc whether to give UTC instead of local time
	 * @return date and time
	 */
	public static ClockProvider fromMillis(long millis, boolean utc) {
		return new ClockProvider(fromMillisValue(millis, utc), utc ? KIND_UTC : KIND_LOCAL);
	}

	/**
	 * Returns a number taken from the clock that is larger than every one returned before (the
	 * current epoch milliseconds, or one more than the last when the clock has not moved).
	 * @return id
	 */
	public static long nextId() {
		while (true) {
			long last = lastId.get();
			long next = Math.max(System.currentTimeMillis(), last + 1);
			if (lastId.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	/** The current time as an HTTP date (RFC 1123, GMT), as used by the x-ms-date header. */
	public String getHttpDate() {
		return fromMillis(System.currentTimeMillis(), true).format("r");
	}

	// ------------------------------------------------------------------ parsing

	/**
	 * Parses a date text in any of the known layouts (ISO 8601 with or without time and offset,
	 * RFC 1123, US dates, times of day). A text with an offset gives a UTC value.
	 * @param text date text
	 * @return date and time
	 * @throws SqlException when the text is not a date
	 */
	public static ClockProvider parse(String text) throws SqlException {
		return parse(text, false, true);
	}

	/**
	 * Parses a date text in any of the known layouts.
	 * @param text date text
	 * @param assumeUtc whether a text without offset is in UTC (else its kind is unspecified)
	 * @param keepFraction whether to keep the fraction of the second
	 * @return date and time
	 * @throws SqlException when the text is not a date
	 */
	public static ClockProvider parse(String text, boolean assumeUtc, boolean keepFraction) throws SqlException {
		if (text == null) {
			throw new SqlException("ParseException", "A date value is required.");
		}
		String t = text.trim();
		for (String layout : LAYOUTS) {
			try {
				DateTimeFormatter f = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(layout)
						.toFormatter(Locale.US);
				ClockProvider result = fromParsed(f.parse(t), null, assumeUtc ? KIND_UTC : KIND_UNSPECIFIED);
				if (!keepFraction) {
					result.value = result.value.withNano(0);
				}
				return result;
			} catch (DateTimeException ex) {
				// try the next layout
			}
		}
		throw new SqlException("ParseException", "The value '" + text + "' is not a valid date.");
	}

	/**
	 * Parses a date text in the given .NET-style format.
	 * @param text date text
	 * @param format format ("yyyy-MM-dd HH:mm:ss"...)
	 * @return date and time
	 * @throws SqlException when the text does not match the format
	 */
	public static ClockProvider parse(String text, String format) throws SqlException {
		return parse(text, null, format);
	}

	/**
	 * Parses a date text in the given format; the parts the format leaves out come from the
	 * reference (or are the lowest values when there is none). Without a format, any known layout
	 * is accepted.
	 * @param text date text
	 * @param reference date that supplies the missing parts, or null
	 * @param format .NET-style format, or null
	 * @return date and time
	 * @throws SqlException when the text is not a date
	 */
	public static ClockProvider parse(String text, ClockProvider reference, String format) throws SqlException {
		if (format == null || format.trim().length() == 0) {
			return parse(text);
		}
		if (text == null) {
			throw new SqlException("ParseException", "A date value is required.");
		}
		try {
			DateTimeFormatter f = new DateTimeFormatterBuilder().parseCaseInsensitive()
					.appendPattern(toJavaPattern(expandStandard(format))).toFormatter(Locale.US);
			return fromParsed(f.parse(text.trim()), reference, KIND_UNSPECIFIED);
		} catch (DateTimeException | IllegalArgumentException ex) {
			throw new SqlException("ParseException",
					"The value '" + text + "' does not match the date format '" + format + "'.");
		}
	}

	/** Parses a date text in the given format; see {@link #parse(String, String)}. */
	public ClockProvider parseWithFormat(String text, String format) throws SqlException {
		return parse(text, this, format);
	}

	private static ClockProvider fromParsed(TemporalAccessor t, ClockProvider reference, int defaultKind) {
		LocalDate refDate = reference != null ? reference.value.toLocalDate() : LocalDate.of(1900, 1, 1);
		int year = t.isSupported(ChronoField.YEAR) ? t.get(ChronoField.YEAR) : refDate.getYear();
		int month = t.isSupported(ChronoField.MONTH_OF_YEAR) ? t.get(ChronoField.MONTH_OF_YEAR) : refDate.getMonthValue();
		int day = t.isSupported(ChronoField.DAY_OF_MONTH) ? t.get(ChronoField.DAY_OF_MONTH) : refDate.getDayOfMonth();
		if (reference == null && !t.isSupported(ChronoField.YEAR) && !t.isSupported(ChronoField.DAY_OF_MONTH)) {
			month = 1;
			day = 1;
		}
		LocalTime time = t.isSupported(ChronoField.HOUR_OF_DAY) ? LocalTime.from(t) : LocalTime.MIDNIGHT;
		LocalDateTime v = LocalDateTime.of(LocalDate.of(year, month, day), time);
		if (t.isSupported(ChronoField.OFFSET_SECONDS)) {
			ZoneOffset offset = ZoneOffset.ofTotalSeconds(t.get(ChronoField.OFFSET_SECONDS));
			return new ClockProvider(OffsetDateTime.of(v, offset).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime(),
					KIND_UTC);
		}
		return new ClockProvider(v, defaultKind);
	}

	// ------------------------------------------------------------------ parts

	public int getYear() {
		return value.getYear();
	}

	/** The month (1-12). */
	public int getMonth() {
		return value.getMonthValue();
	}

	/** The day of the month. */
	public int getDay() {
		return value.getDayOfMonth();
	}

	public int getHour() {
		return value.getHour();
	}

	public int getMinute() {
		return value.getMinute();
	}

	public int getSecond() {
		return value.getSecond();
	}

	/** The fraction of the second, in nanoseconds. */
	public int getFraction() {
		return value.getNano();
	}

	/** The hour, as the type detection reads it to tell a date from a date and time. */
	public int getIntegerPart() {
		return getHour();
	}

	/** The minute, as the type detection reads it to tell a date from a date and time. */
	public int getFractionPart() {
		return getMinute();
	}

	/** The second, as the type detection reads it to tell a date from a date and time. */
	public int getExponent() {
		return getSecond();
	}

	/** The day of the week, from 0 (Sunday) to 6 (Saturday). */
	public int getDayOfWeek() {
		return value.getDayOfWeek().getValue() % 7;
	}

	/** The day of the year (1-366). */
	public int getDayOfYear() {
		return value.getDayOfYear();
	}

	/** See {@link #getYear()}. */
	public int year() {
		return getYear();
	}

	/** See {@link #getMonth()}. */
	public int month() {
		return getMonth();
	}

	/** See {@link #getDay()}. */
	public int day() {
		return getDay();
	}

	/** See {@link #getHour()}. */
	public int hour() {
		return getHour();
	}

	/** See {@link #getMinute()}. */
	public int minute() {
		return getMinute();
	}

	/** See {@link #getSecond()}. */
	public int second() {
		return getSecond();
	}

	/** The kind: {@link #KIND_UNSPECIFIED}, {@link #KIND_UTC} or {@link #KIND_LOCAL}. */
	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	/** The date and time this value is based on: the value itself, which shifts move. */
	public ClockProvider getBase() {
		return this;
	}

	// ------------------------------------------------------------------ arithmetic

	public void addMonths(int months) {
		value = value.plusMonths(months);
	}

	/** Moves the value by a number of months; see {@link #addMonths}. */
	public void setMonth(int months) {
		addMonths(months);
	}

	public void addDays(int days) {
		value = value.plusDays(days);
	}

	/** Moves the value by a number of seconds (the unit of the formatted bounds). */
	public void shift(int seconds) {
		value = value.plusSeconds(seconds);
	}

	// ------------------------------------------------------------------ conversions

	private ZonedDateTime zoned() {
		return value.atZone(kind == KIND_UTC ? ZoneOffset.UTC : ZoneId.systemDefault());
	}

	/** The same instant in UTC (local and unspecified values are taken as local time). */
	public ClockProvider toUtc() {
		if (kind == KIND_UTC) {
			return new ClockProvider(value, KIND_UTC);
		}
		return new ClockProvider(zoned().withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime(), KIND_UTC);
	}

	/** See {@link #toUtc()}. */
	public ClockProvider getSource() {
		return toUtc();
	}

	/** Milliseconds since 1970-01-01 UTC. */
	public long getTime() {
		return zoned().toInstant().toEpochMilli();
	}

	/** A {@link Date} of the same instant. */
	public Date toDate() {
		return new Date(getTime());
	}

	/** The value in .NET ticks: units of 100 ns since 0001-01-01. */
	public long getTicks() {
		long seconds = value.toEpochSecond(ZoneOffset.UTC) + EPOCH_SECONDS_FROM_YEAR_ONE;
		return seconds * 10000000L + value.getNano() / 100;
	}

	/** The value as a Windows file time: units of 100 ns since 1601-01-01 UTC. */
	public long toFileTime() {
		Instant instant = zoned().toInstant();
		return (instant.getEpochSecond() + EPOCH_SECONDS_FROM_1601) * 10000000L + instant.getNano() / 100;
	}

	/**
	 * The value as the engine writes dates: "yyyy-MM-dd HH:mm:ss", with the fraction of the second
	 * when there is one.
	 * @return text
	 */
	public String toValue() {
		StringBuilder sb = new StringBuilder(
				value.format(DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss", Locale.US)));
		int nanos = value.getNano();
		if (nanos != 0) {
			String fraction = String.format("%09d", nanos);
			int end = fraction.length();
			while (end > 1 && fraction.charAt(end - 1) == '0') {
				end--;
			}
			sb.append('.').append(fraction, 0, end);
		}
		return sb.toString();
	}

	/** The value converted to UTC; see {@link #toValue()}. */
	public String toUtcValue() {
		return toUtc().toValue();
	}

	@Override
	public String toString() {
		return toValue();
	}

	// ------------------------------------------------------------------ formatting

	/**
	 * Formats the value with a .NET-style format: a standard one-letter format (d, D, f, F, g, G,
	 * M, o, r, s, t, T, u, U, y), "file" for a Windows file time, or a custom pattern
	 * ("yyyy-MM-dd'T'HH:mm:ss.fff"). An empty format gives {@link #toValue()}.
	 * @param format format
	 * @return text
	 */
	public String format(String format) {
		if (format == null || format.length() == 0) {
			return toValue();
		}
		if (format.equalsIgnoreCase("file")) {
			return Long.toString(toFileTime());
		}
		ZonedDateTime z = zoned();
		if (format.equals("r") || format.equals("R") || format.equals("u") || format.equals("U")) {
			z = z.withZoneSameInstant(ZoneOffset.UTC);
		}
		return z.format(DateTimeFormatter.ofPattern(toJavaPattern(expandStandard(format)), Locale.US));
	}

	/**
	 * Formats the value, in UTC when asked; see {@link #format(String)}.
	 * @param format format
	 * @param utc whether to convert the value to UTC first
	 * @return text
	 */
	public String format(String format, boolean utc) {
		return utc ? toUtc().format(format) : format(format);
	}

	/** See {@link #format(String)}. */
	public String formatAs(String format) {
		return format(format);
	}

	private static String expandStandard(String format) {
		if (format.length() != 1) {
			return format;
		}
		switch (format.charAt(0)) {
		case 'd':
			return "MM/dd/yyyy";
		case 'D':
			return "dddd, dd MMMM yyyy";
		case 'f':
			return "dddd, dd MMMM yyyy HH:mm";
		case 'F':
		case 'U':
			return "dddd, dd MMMM yyyy HH:mm:ss";
		case 'g':
			return "MM/dd/yyyy HH:mm";
		case 'G':
			return "MM/dd/yyyy HH:mm:ss";
		case 'M':
		case 'm':
			return "MMMM dd";
		case 'O':
		case 'o':
			return "yyyy-MM-dd'T'HH:mm:ss.fffffffK";
		case 'R':
		case 'r':
			return "ddd, dd MMM yyyy HH':'mm':'ss 'GMT'";
		case 's':
			return "yyyy-MM-dd'T'HH:mm:ss";
		case 't':
			return "HH:mm";
		case 'T':
			return "HH:mm:ss";
		case 'u':
			return "yyyy-MM-dd HH:mm:ss'Z'";
		case 'Y':
		case 'y':
			return "yyyy MMMM";
		default:
			return format;
		}
	}

	/**
	 * Translates a .NET custom date format into a {@link DateTimeFormatter} pattern.
	 */
	private static String toJavaPattern(String format) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < format.length()) {
			char c = format.charAt(i);
			int run = 1;
			while (i + run < format.length() && format.charAt(i + run) == c) {
				run++;
			}
			switch (c) {
			case '\'':
			case '"': {
				int close = format.indexOf(c, i + 1);
				if (close < 0) {
					close = format.length();
				}
				appendLiteral(sb, format.substring(i + 1, close));
				i = close + 1;
				continue;
			}
			case '\\':
				if (i + 1 < format.length()) {
					appendLiteral(sb, String.valueOf(format.charAt(i + 1)));
				}
				i += 2;
				continue;
			case 'd':
				sb.append(run >= 4 ? "EEEE" : run == 3 ? "EEE" : repeat('d', run));
				break;
			case 'f':
			case 'F':
				sb.append(repeat('S', Math.min(run, 9)));
				break;
			case 't':
				sb.append('a');
				break;
			case 'K':
				sb.append("XXX");
				break;
			case 'z':
				sb.append(run >= 3 ? "xxx" : "x");
				break;
			case 'g':
				sb.append('G');
				break;
			case 'y':
				sb.append(run == 2 ? "uu" : repeat('u', Math.max(run, 1)));
				break;
			case 'M':
			case 'H':
			case 'h':
			case 'm':
			case 's':
				sb.append(repeat(c, run));
				break;
			default:
				if (Character.isLetter(c)) {
					appendLiteral(sb, repeat(c, run));
				} else {
					sb.append(repeat(c, run));
				}
			}
			i += run;
		}
		return sb.toString();
	}

	private static void appendLiteral(StringBuilder sb, String text) {
		if (text.length() > 0) {
			sb.append('\'').append(text.replace("'", "''")).append('\'');
		}
	}

	private static String repeat(char c, int count) {
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append(c);
		}
		return sb.toString();
	}
}
