package DortaVio;

/**
 * The formats of the date and time texts of the source (SourceDatetimeStringFormat,
 * SourceDateStringFormat, SourceTimeStringFormat); a format that is not set is null.
 */
public class DateFormatSettings {
	private final String datetimeFormat;
	private final String dateFormat;
	private final String timeFormat;

	public DateFormatSettings(String datetimeFormat, String dateFormat, String timeFormat) {
		this.datetimeFormat = datetimeFormat;
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
	}

	public String getDatetimeFormat() {
		return datetimeFormat;
	}

	/** The format of dates, or the date and time format when none is set. */
	public String getDateFormat() {
		return dateFormat != null ? dateFormat : datetimeFormat;
	}

	/** The format of times, or the date and time format when none is set. */
	public String getTimeFormat() {
		return timeFormat != null ? timeFormat : datetimeFormat;
	}
}
