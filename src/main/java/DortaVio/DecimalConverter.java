package DortaVio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Converts text to exact numbers, dates and times for the value arithmetic.
 */
public class DecimalConverter extends ValueConverter {

	private final boolean strict;

	private DecimalConverter(boolean strict) {
		this.strict = strict;
	}

	/**
	 * A converter; a strict one fails on text that is not a number, a lax one
	 * gives NULL.
	 */
	public static DecimalConverter convertDecimal(boolean strict) {
		return new DecimalConverter(strict);
	}

	/** Converts text to the type (DECIMAL with the scale, or a date/time type). */
	public Object convert(String text, int type, int scale) throws SqlException {
		if (text == null)
			return null;
		if (type == Types.DECIMAL || type == Types.NUMERIC) {
			try {
				BigDecimal d = new BigDecimal(text.trim());
				return scale >= 0 ? d.setScale(scale, BigDecimal.ROUND_HALF_UP) : d;
			} catch (NumberFormatException e) {
				if (strict)
					throw new SqlException("SqlException", "Invalid number: '" + text + "'.");
				return null;
			}
		}
		try {
			return parse(text, type, scale);
		} catch (SqlException e) {
			if (strict)
				throw e;
			return null;
		}
	}
}
