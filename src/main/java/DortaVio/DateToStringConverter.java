package DortaVio;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts dates to text in the JDBC escape form yyyy-MM-dd.
 */
class DateToStringConverter extends ValueConverter {

	@Override
	public Object convert(Object value) {
		return format(value);
	}

	@Override
	public String format(Object value) {
		if (value == null)
			return null;
		if (value instanceof Date)
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		return value.toString();
	}
}
