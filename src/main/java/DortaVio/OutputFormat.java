package DortaVio;

/**
 * How the output of a request writes its values as JSON.
 */
public class OutputFormat
{
	/** How a column is written: under its title, its values as the format (data type) gives them. */
	public static class ColumnFormat
	{
		public final String title;
		public final String format;

		public ColumnFormat(String title, String format)
		{
			this.title = title;
			this.format = format;
		}
	}

	/**
	 * A value as JSON for a format (data type): a number for the numeric formats and a boolean
	 * for the boolean ones when the value reads as such, else a string (null for a missing value).
	 */
	public static String toJson(String format, String value)
	{
		if (value == null)
			return "null";
		String f = format == null ? "" : format.toLowerCase();
		if (f.equals("int") || f.equals("integer") || f.equals("long") || f.equals("short") || f.equals("double")
				|| f.equals("float") || f.equals("decimal") || f.equals("number"))
		{
			String v = value.trim();
			if (v.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
				return v;
		}
		else if (f.equals("bool") || f.equals("boolean"))
		{
			String v = value.trim();
			if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))
				return v.toLowerCase();
		}
		return StringUtils.escapeJson(value, true);
	}
}
