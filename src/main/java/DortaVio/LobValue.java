package DortaVio;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * A date and time value of a row or a parameter: a {@link ClockProvider} that the engine hands
 * around as a value, compares, moves by whole days and measures the distance between.
 */
public class LobValue extends ClockProvider implements Comparable<LobValue> {
	/** Unit of {@link #diff}: days. */
	public static final int UNIT_DAYS = 0;
	/** Unit of {@link #diff}: hours. */
	public static final int UNIT_HOURS = 1;
	/** Unit of {@link #diff}: minutes. */
	public static final int UNIT_MINUTES = 2;
	/** Unit of {@link #diff}: seconds. */
	public static final int UNIT_SECONDS = 3;
	/** Unit of {@link #diff}: milliseconds. */
	public static final int UNIT_MILLISECONDS = 4;

	/** The current local date and time. */
	public LobValue() {
		super();
	}

	public LobValue(Date date) {
		super(date);
	}

	/** The local date and time of epoch milliseconds. */
	public LobValue(long millis) {
		super(new Date(millis));
	}

	/** A date and time of day. */
	public LobValue(int year, int month, int day, int hour, int minute, int second) {
		super(year, month, day, hour, minute, second);
	}

	/** A copy of a date and time, of the same kind. */
	public LobValue(ClockProvider value) {
		super(value.getYear(), value.getMonth(), value.getDay(), value.getHour(), value.getMinute(),
				value.getSecond(), value.getFraction());
		setKind(value.getKind());
	}

	public static LobValue now() {
		return new LobValue();
	}

	/** Parses a date text in any of the known layouts. */
	public static LobValue parse(String text) throws SqlException {
		return new LobValue(ClockProvider.parse(text));
	}

	public static LobValue of(String text) throws SqlException {
		return parse(text);
	}

	public static LobValue fromString(String text) throws SqlException {
		return parse(text);
	}

	/** Parses a date text, failing when it is not a date. */
	public static LobValue parseDate(String text) throws SqlException {
		return parse(text);
	}

	/** Parses a date text in a format, failing when it does not match. */
	public static LobValue parseDate(String text, String format) throws SqlException {
		return new LobValue(ClockProvider.parse(text, format));
	}

	/** Moves the value by a number of days. */
	public void add(int days) {
		addDays(days);
	}

	/** The distance from another value to this one, in a unit (UNIT_DAYS ... UNIT_MILLISECONDS). */
	public long diff(LobValue other, int unit) {
		long millis = getTime() - other.getTime();
		switch (unit) {
		case UNIT_DAYS:
			return millis / 86400000L;
		case UNIT_HOURS:
			return millis / 3600000L;
		case UNIT_MINUTES:
			return millis / 60000L;
		case UNIT_SECONDS:
			return millis / 1000L;
		default:
			return millis;
		}
	}

	@Override
	public int compareTo(LobValue other) {
		long a = getTime();
		long b = other.getTime();
		return a < b ? -1 : a > b ? 1 : 0;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LobValue && ((LobValue) other).getTime() == getTime();
	}

	@Override
	public int hashCode() {
		return Long.valueOf(getTime()).hashCode();
	}

	public Date getDate() {
		return toDate();
	}

	/** The nanoseconds of the second. */
	public int getNanos() {
		return getFraction();
	}

	/** The value as text (see {@link ClockProvider#toValue()}), in UTF-8. */
	public byte[] toBytes() {
		return toValue().getBytes(StandardCharsets.UTF_8);
	}
}
