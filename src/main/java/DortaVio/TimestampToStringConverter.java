package DortaVio;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Converts timestamps to text in the JDBC escape form
 * yyyy-MM-dd HH:mm:ss[.f...].
 */
class TimestampToStringConverter extends ValueConverter {

	@Override
	public Object convert(Object value) {
		return format(value);
	}

	@Override
	public String format(Object value) {
		if (value == null)
			return null;
		if (value instanceof Timestamp)
			return value.toString();
		if (value instanceof Date)
			return new Timestamp(((Date) value).getTime()).toString();
		return value.toString();
	}
}
