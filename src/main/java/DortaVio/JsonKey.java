package DortaVio;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

/**
 * A value of a row cell, as the engine compares, groups and sorts it.
 */
public interface JsonKey extends Comparable<JsonKey> {

	/** The value itself (null for SQL NULL). */
	Object getValue();

	/** True for SQL NULL. */
	boolean isNull();

	/** The engine data type of the value. */
	DataType getSource();

	/** The java.sql.Types code of the value. */
	int getTypeInfo();

	/** Compares with another value (see {@link #compareValues}). */
	int compareItem(JsonKey other);

	/** The engine data type of a plain value. */
	static DataType sourceOf(Object v) {
		if (v == null)
			return DataType.NULL;
		if (v instanceof Boolean)
			return DataType.BOOLEAN;
		if (v instanceof Number)
			return DataType.NUMBER;
		if (v instanceof Date || v instanceof LobValue)
			return DataType.DATETIME;
		return DataType.STRING;
	}

	/** The java.sql.Types code of a plain value. */
	static int typeOf(Object v) {
		if (v == null)
			return Types.NULL;
		if (v instanceof Boolean)
			return Types.BOOLEAN;
		if (v instanceof Integer || v instanceof Short || v instanceof Byte)
			return Types.INTEGER;
		if (v instanceof Long)
			return Types.BIGINT;
		if (v instanceof BigDecimal)
			return Types.DECIMAL;
		if (v instanceof Number)
			return Types.DOUBLE;
		if (v instanceof java.sql.Timestamp)
			return Types.TIMESTAMP;
		if (v instanceof java.sql.Time)
			return Types.TIME;
		if (v instanceof java.sql.Date)
			return Types.DATE;
		if (v instanceof Date)
			return Types.TIMESTAMP;
		return Types.VARCHAR;
	}

	/** Compares two keys by their values. */
	static int compareKeys(JsonKey a, JsonKey b) {
		return compareValues(a == null ? null : a.getValue(), b == null ? null : b.getValue());
	}

	/**
	 * Compares two plain values in SQL order: NULL first, numbers by value,
	 * dates by time, booleans false before true, anything else by its text.
	 */
	static int compareValues(Object a, Object b) {
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		if (a instanceof Number && b instanceof Number) {
			if (a instanceof BigDecimal || b instanceof BigDecimal)
				return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
			if ((a instanceof Long || a instanceof Integer) && (b instanceof Long || b instanceof Integer))
				return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Date && b instanceof Date)
			return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
		if (a instanceof Boolean && b instanceof Boolean)
			return Boolean.compare((Boolean) a, (Boolean) b);
		if (a instanceof Number || b instanceof Number) {
			try {
				return Double.compare(Double.parseDouble(a.toString().trim()), Double.parseDouble(b.toString().trim()));
			} catch (NumberFormatException e) {
				// compared as text below
			}
		}
		return a.toString().compareTo(b.toString());
	}
}
