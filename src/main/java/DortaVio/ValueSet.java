package DortaVio;

import java.math.BigDecimal;

/**
 * The values of one row of an updatable result set, with the columns that were set.
 */
public class ValueSet {

	private final boolean[] set;
	private final Object[] values;

	/**
	 * @param set which values are set, or null when none is set yet
	 * @param values the values, one per column
	 */
	public ValueSet(boolean[] set, Object[] values) {
		this.values = values;
		this.set = set != null ? set : new boolean[values.length];
	}

	public void setValue(int index, Object value) {
		values[index] = value;
		set[index] = true;
	}

	public boolean isSet(int index) {
		return set[index];
	}

	/**
	 * Returns the value converted to the given java.sql.Types code; -99 returns it as it is.
	 */
	public Object getValue(int index, int type) {
		Object value = values[index];
		if (value == null || type == -99) {
			return value;
		}
		switch (type) {
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.NCHAR:
			case java.sql.Types.NVARCHAR:
			case java.sql.Types.LONGNVARCHAR:
				return value.toString();
			case java.sql.Types.BIT:
			case java.sql.Types.BOOLEAN:
				if (value instanceof Boolean) {
					return value;
				}
				if (value instanceof Number) {
					return Boolean.valueOf(((Number) value).intValue() != 0);
				}
				String text = value.toString().trim();
				return Boolean.valueOf(text.equalsIgnoreCase("true") || text.equals("1"));
			case java.sql.Types.TINYINT:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.INTEGER:
				return Integer.valueOf(number(value).intValue());
			case java.sql.Types.BIGINT:
				return Long.valueOf(number(value).longValue());
			case java.sql.Types.REAL:
				return Float.valueOf(number(value).floatValue());
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				return Double.valueOf(number(value).doubleValue());
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
			case java.sql.Types.DATE:
				return value instanceof java.util.Date ? new java.sql.Date(((java.util.Date) value).getTime()) : java.sql.Date.valueOf(value.toString().trim());
			case java.sql.Types.TIME:
				return value instanceof java.util.Date ? new java.sql.Time(((java.util.Date) value).getTime()) : java.sql.Time.valueOf(value.toString().trim());
			case java.sql.Types.TIMESTAMP:
				return value instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) value).getTime()) : java.sql.Timestamp.valueOf(value.toString().trim());
			default:
				return value;
		}
	}

	private static Number number(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
		}
		return new BigDecimal(value.toString().trim());
	}
}
