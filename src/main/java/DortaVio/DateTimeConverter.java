package DortaVio;

/**
 * Writes dates and times as the text of SQL date-time literals ("yyyy-MM-dd HH:mm:ss").
 */
public class DateTimeConverter {
	/** The format of the literals. */
	public static final String LITERAL_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final DateTimeConverter INSTANCE = new DateTimeConverter();

	public static DateTimeConverter getInstance() {
		return INSTANCE;
	}

	/** The literal text of a date and time. */
	public String convert(ClockProvider value) {
		return value.format(LITERAL_FORMAT);
	}

	/** The current date and time in a format. */
	public static String format(String pattern) {
		return ClockProvider.now().format(pattern);
	}
}
