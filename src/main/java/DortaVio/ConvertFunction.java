package DortaVio;

/**
 * CONVERT(type, value) (and the ODBC form CONVERT(value, type)): converts a
 * value to a SQL type given by its name.
 */
class ConvertFunction extends MacroFunction {

	public ConvertFunction() {
		super(DEFAULT_MODE);
		define("CONVERT", -99, 2, 3, false, false, new Body() {
			public Object apply(Object[] a) throws Exception {
				if (a[0] instanceof String && isTypeName((String) a[0]))
					return CastFunction.castTo(a[1], (String) a[0]);
				return CastFunction.castTo(a[0], a[1] == null ? null : a[1].toString());
			}
		});
	}

	private static boolean isTypeName(String s) {
		try {
			String t = s.trim().toUpperCase();
			int p = t.indexOf('(');
			CastFunction.sqlType(p >= 0 ? t.substring(0, p).trim() : t);
			return true;
		} catch (SqlException e) {
			return false;
		}
	}
}
