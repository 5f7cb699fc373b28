package DortaVio;

/**
 * Function and namespace names.
 * 
 *
 */
public class FunctionNames {
	/**
	 * All four ops prefixes map to the same namespace name.
	 */
	public static final String RSB_NAMESPACE = "<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>";
	public static final String INFO_NAMESPACE = "<ns prefix='info' name='http://www.rssbus.com/ns?RsbOps/v2/'/>";
	public static final String FILE_NAMESPACE = "<ns prefix='file' name='http://www.rssbus.com/ns?RsbOps/v2/'/>";
	public static final String FEED_NAMESPACE = "<ns prefix='feed' name='http://www.rssbus.com/ns?RsbOps/v2/'/>";

	public static final String DATE_FORMATTER_NAMESPACE = "<ns prefix='date' name=http://www.rssbus.com/formatters/date />";
	public static final String HTML_FORMATTER_NAMESPACE = "<ns prefix=html name=http://www.rssbus.com/formatters/html />";
	public static final String MISC_FORMATTER_NAMESPACE = "<ns prefix=misc name=http://www.rssbus.com/formatters/misc />";
	public static final String MATH_FORMATTER_NAMESPACE = "<ns prefix=math name=http://www.rssbus.com/formatters/math />";
	public static final String FORMAT_FORMATTER_NAMESPACE = "<ns prefix=format name=http://www.rssbus.com/formatters/format />";
	public static final String STRING_FORMATTER_NAMESPACE = "<ns prefix=string name=http://www.rssbus.com/formatters/string />";

	/** SQL functions the remoting server answers itself. */
	public static final String DATABASE = "DATABASE";
	public static final String SCHEMA = "SCHEMA";
	public static final String USER = "USER";
	public static final String CURRENT_USER = "CURRENT_USER";
	public static final String VERSION = "VERSION";
	public static final String LAST_INSERT_ID = "LAST_INSERT_ID";
	public static final String IDENTITY = "@@IDENTITY";

	public static final String OPLIST_FILE = "oplist.xml";
	public static final String EVALLIST_FILE = "evallist.xml";


	/**
	 * Inserts "ops." before the first upper-case letter of an undotted name
	 * that does not start with an upper-case letter.
	 * 
	 * @param tName The routine name to translate.
	 * @return The translated routine name, or null if the name does not qualify.
	 */
	/**
	 * The special function a statement selects (SELECT DATABASE(), SELECT USER() ...): the name,
	 * in upper case, when the statement reads no table and selects one call of one of the
	 * functions DATABASE, SCHEMA, USER, CURRENT_USER, VERSION or LAST_INSERT_ID; else null.
	 */
	public static String functionNameOf(JoinVisitable statement) {
		// A statement that reads any table is never treated as a special function call.
		if (statement == null || statement.getTables().size() > 0) {
			return null;
		}
		ColumnList<Column> columns = statement.getColumns();
		if (columns == null || columns.size() != 1 || !(columns.get(0) instanceof ColumnSpec2)) {
			return null;
		}
		String name = ((ColumnSpec2) columns.get(0)).getFunctionName();
		String[] specials = { DATABASE, SCHEMA, USER, CURRENT_USER, VERSION, LAST_INSERT_ID };
		for (String special : specials) {
			// The match ignores case. The constant is returned, so callers always get upper case;
			// a null name matches nothing.
			if (special.equalsIgnoreCase(name)) {
				return special;
			}
		}
		return null;
	}

	/**
	 * Prefixes "ops." before the first upper-case letter: "fooBar" becomes "fooops.Bar". Names
	 * that are dotted, start upper-case or have no upper-case letter give null.
	 */
	public static String toOpsName(String tName) {
		if (tName == null || tName.length() == 0)
			return null;
		int dotPos = tName.lastIndexOf('.');
		char[] sN = tName.toCharArray();
		if (dotPos == -1 && !(sN[0] >= 'A' && sN[0] <= 'Z')) { // detects name only signatures
			int i;
			int pos = -1;
			for (i = 0; i < sN.length; ++i) {
				char c = sN[i];
				if (c >= 'A' && c <= 'Z') {
					pos = i;
					break;
				}
			}
			if (pos == -1 || pos == 0)
				return null;
			return new String(sN, 0, pos) + "ops." + tName.substring(pos);
		}
		return null;
	}

	/**
	 * Strictly parses the specified string into a long value.  If parsing 
	 * fails, then an exception is thrown.  If the input is null, then a 
	 * value of zero (0) is returned.
	 */
	public static long parseLongStrict(String pos) throws SqlException {
		// Only null gives 0. A blank string throws, and surrounding whitespace is trimmed before
		// parsing.
		if (pos == null) {
			return 0;
		}
		try {
			return Long.parseLong(pos.trim());
		}
		catch (Exception ex) {
			throw new SqlException("rsb:StrFormat", "Error parsing long value [" + pos + "]");
		}
	}

	/**
	 * Parses the specified string into a long value.  If parsing fails or 
	 * the input string is null, then the specified default value is used.
	 */
	public static long parseLongOrDefault(String pos, long v) throws SqlException {
		// Null and unparsable input both return v; nothing is thrown.
		if (pos == null) {
			return v;
		}
		try {
			return Long.parseLong(pos.trim());
		}
		catch (Exception ex) {
			return v;
		}
	}

	/*
	 * Normalizes a function name for comparison by parsers.
	 */
	static String normalizeFunctionName(final String data, final int i) {
		String Name = data;
		final char[] fnameChars = new char[] { '.' };

		// Split up the function name to see if it is a path.
		final String[] ss = data.split("\\.");

		// if we have multiple parts of the function name try and extract the
		// name of the namespace.
		if (ss.length > 1) {
			// For "foo.dateops.format", the part "dateops" yields the prefix "date" and the name
			// becomes "dateformat".
			final int initial = ss[ss.length - 2].indexOf("ops");

			// If the next-to-last part contains "ops" then extract the
			// namespace prefix.
			if (initial != -1) {
				final char[] f2 = ss[ss.length - 2].substring(0, initial).toCharArray();

				// if our string contains a namespace thats more than one character long
				// then create a new Name using that namespace and the name of the formatter.
				if (f2.length > 1 && (f2[0] >= 'a' && f2[0] <= 'z')) {
					Name = new String(f2) + ss[ss.length - 1];
				}
			}
		}

		String prefix = null;
		// Only i of 2, 3 or 4 strips a prefix. For "rssbus.formatters.Upper" with i = 2, the
		// result is "upper". The name is lower-cased only when a prefix is stripped.
		switch (i) {
			case 2:
				prefix = "rssbus.formatters.";
				break;
			case 3:
				prefix = "rssbus.itemformatters.";
				break;
			case 4:
				prefix = "rssbus.feedformatters.";
				break;
		}

		if (prefix != null) {
			final int pos = Name.indexOf(prefix);
			if (pos != -1) {
				Name = Name.substring(pos + prefix.length());
				Name = Name.toLowerCase();
			}
		}
		return Name;
	}

	/*
	 * Gets the name for a formatter.
	 */
	static String getName(final FormatItem f) {
		final String Name = f.getName();

		return Name;
	}
}
