package DortaVio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * CAST(value AS type): converts a value to a SQL type given by its name.
 */
class CastFunction extends MacroFunction {

	public CastFunction() {
		super(DEFAULT_MODE);
		define("CAST", -99, 2, 2, false, false, new Body() {
			public Object apply(Object[] a) throws Exception {
				return castTo(a[0], a[1] == null ? null : a[1].toString());
			}
		});
	}

	/**
	 * Converts a value to the type with the given name (an optional size in
	 * parentheses is ignored, except the scale of DECIMAL).
	 */
	static Object castTo(Object value, String typeName) throws Exception {
		if (value == null || typeName == null)
			return value;
		String t = typeName.trim().toUpperCase();
		int scale = -1;
		int paren = t.indexOf('(');
		if (paren >= 0) {
			String args = t.substring(paren + 1, t.indexOf(')') < 0 ? t.length() : t.indexOf(')'));
			int comma = args.indexOf(',');
			if (comma >= 0)
				scale = Integer.parseInt(args.substring(comma + 1).trim());
			t = t.substring(0, paren).trim();
		}
		Object r = BaseCursor.DEFAULT_CONVERTER.convert(value instanceof java.util.Date ? format((java.util.Date) value) : value.toString(),
				sqlType(t), scale);
		if (r instanceof BigDecimal && scale < 0)
			r = ((BigDecimal) r).stripTrailingZeros();
		return r;
	}

	private static String format(java.util.Date d) {
		return new java.sql.Timestamp(d.getTime()).toString();
	}

	/** The java.sql.Types code of a type name. */
	static int sqlType(String t) throws SqlException {
		if (t.equals("VARCHAR") || t.equals("NVARCHAR") || t.equals("CHAR") || t.equals("NCHAR") || t.equals("TEXT")
				|| t.equals("NTEXT") || t.equals("STRING") || t.equals("SQL_VARCHAR") || t.equals("SQL_WVARCHAR"))
			return Types.VARCHAR;
		if (t.equals("INT") || t.equals("INTEGER") || t.equals("SMALLINT") || t.equals("TINYINT") || t.equals("SQL_INTEGER"))
			return Types.INTEGER;
		if (t.equals("BIGINT") || t.equals("LONG") || t.equals("SQL_BIGINT"))
			return Types.BIGINT;
		if (t.equals("FLOAT") || t.equals("DOUBLE") || t.equals("REAL") || t.equals("SQL_DOUBLE") || t.equals("SQL_FLOAT"))
			return Types.DOUBLE;
		if (t.equals("DECIMAL") || t.equals("NUMERIC") || t.equals("MONEY") || t.equals("SQL_DECIMAL") || t.equals("SQL_NUMERIC"))
			return Types.DECIMAL;
		if (t.equals("BIT") || t.equals("BOOL") || t.equals("BOOLEAN") || t.equals("SQL_BIT"))
			return Types.BOOLEAN;
		if (t.equals("DATE") || t.equals("SQL_DATE") || t.equals("SQL_TYPE_DATE"))
			return Types.DATE;
		if (t.equals("TIME") || t.equals("SQL_TIME") || t.equals("SQL_TYPE_TIME"))
			return Types.TIME;
		if (t.equals("DATETIME") || t.equals("DATETIME2") || t.equals("TIMESTAMP") || t.equals("SMALLDATETIME")
				|| t.equals("SQL_TIMESTAMP") || t.equals("SQL_TYPE_TIMESTAMP"))
			return Types.TIMESTAMP;
		throw new SqlException("SqlException", "Unknown data type '" + t + "' in CAST.");
	}
}
