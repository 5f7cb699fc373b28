package DortaVio;

/**
 * Reads the type arguments of conversion functions.
 */
public final class FunctionUtil {

	private FunctionUtil() {
	}

	/**
	 * The target of CAST(x AS type) or CONVERT: [0] the java.sql.Types code
	 * (0 when unknown), [1] the scale given in parentheses (-1 when none).
	 */
	public static int[] getFlags(ColumnSpec2 function) {
		int[] flags = new int[] { 0, -1 };
		ColumnList<AbstractSignatureNode> args = function.getArguments();
		if (args == null || args.size() < 2)
			return flags;
		AbstractSignatureNode target = "CONVERT".equalsIgnoreCase(function.getName()) ? args.get(0) : args.get(1);
		String text = target instanceof LiteralValue ? ((LiteralValue) target).getValue() : String.valueOf(target);
		if (text == null)
			return flags;
		String t = text.trim().toUpperCase();
		int p = t.indexOf('(');
		if (p >= 0) {
			int comma = t.indexOf(',', p);
			int close = t.indexOf(')', p);
			if (comma > 0 && close > comma) {
				try {
					flags[1] = Integer.parseInt(t.substring(comma + 1, close).trim());
				} catch (NumberFormatException e) {
					flags[1] = -1;
				}
			}
			t = t.substring(0, p).trim();
		}
		try {
			flags[0] = CastFunction.sqlType(t);
		} catch (SqlException e) {
			flags[0] = 0;
		}
		return flags;
	}
}
