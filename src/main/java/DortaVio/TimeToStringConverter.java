package DortaVio;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts times to text in the JDBC escape form HH:mm:ss.
 */
class TimeToStringConverter extends ValueConverter {

	@Override
	public Object convert(Object value) {
		return format(value);
	}

	@Override
	public String format(Object value) {
		if (value == null)
			return null;
		if (value instanceof Date)
			return new SimpleDateFormat("HH:mm:ss").format((Date) value);
		return value.toString();
	}
}
