package DortaVio;

import java.math.BigDecimal;

/**
 * Converts numbers to text, written out in full (no exponent).
 */
class NumericToStringConverter extends ValueConverter {

	@Override
	public Object convert(Object value) {
		return format(value);
	}

	@Override
	public String format(Object value) {
		if (value == null)
			return null;
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				return String.valueOf((long) d);
			return BigDecimal.valueOf(d).toPlainString();
		}
		return value.toString();
	}
}
