package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base of the streaming readers that turn a JSON or XML document into rows: the character set,
 * the input format, the error kept from an event handler (thrown by the next call), and the
 * handling of the paths the readers are configured with (/json/a/b, * as a wildcard).
 */
public abstract class BaseRowReader
{
	/** Input format: one document. */
	public static final int FORMAT_STANDARD = JsonParser.FORMAT_STANDARD;
	/** Input format: one document per line (JSON lines). */
	public static final int FORMAT_LINES = JsonParser.FORMAT_LINES;
	/** The wildcard of a path ("/json/items/*"). */
	public static final String PATH_SEPARATOR = "*";

	protected static final int jsonFormat = FORMAT_STANDARD;
	protected static final int jsonLinesFormat = FORMAT_LINES;

	/** Option of {@link #normalizeMap}: names in lower case. */
	public static final int MAP_LOWERCASE = 1;

	protected String wildcard = PATH_SEPARATOR;
	protected String charset = "UTF-8";
	protected String contentType;
	protected String expectedType;
	protected int mapOptions;
	protected boolean ignoreCase;
	/** An error raised by an event handler of the JSON reader, thrown by {@link #raisePending}. */
	protected Exception parent;
	/** An error raised by an event handler of the row reader, thrown by {@link #beginRead}. */
	protected Exception error;

	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void setExpectedType(String expectedType)
	{
		this.expectedType = expectedType;
	}

	public void setIgnoreCase(boolean ignoreCase)
	{
		this.ignoreCase = ignoreCase;
	}

	/** Throws the error an event handler kept, and forgets it. */
	protected void raisePending() throws SqlException
	{
		Exception e = parent;
		parent = null;
		throwError(e);
	}

	/** Throws the error an event handler kept, and forgets it. */
	protected void beginRead() throws SqlException
	{
		Exception e = error;
		error = null;
		throwError(e);
	}

	private static void throwError(Exception e) throws SqlException
	{
		if (e == null)
			return;
		if (e instanceof SqlException)
			throw (SqlException)e;
		throw new SqlException("500", StringUtils.getMessage(e));
	}

	/** Starts reading a new piece of input: no error is pending. */
	protected void prepareInput()
	{
		parent = null;
	}

	protected void initRead()
	{
		error = null;
	}

	/**
	 * A path in the form the readers compare: starting with '/', without a trailing '/'
	 * (except the root), backslashes as slashes.
	 */
	public static String normalizePath(String path)
	{
		if (path == null)
			return "";
		String p = path.trim().replace('\\', '/');
		if (p.length() == 0)
			return "";
		if (!p.startsWith("/"))
			p = "/" + p;
		while (p.length() > 1 && p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	/** A map of paths to names with its paths normalized (and, with MAP_LOWERCASE, names in lower case). */
	@SuppressWarnings("unchecked")
	protected Hashtable normalizeMap(Hashtable map, int options)
	{
		Hashtable result = new Hashtable();
		if (map == null)
			return result;
		for (Enumeration e = map.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			Object value = map.get(key);
			if ((options & MAP_LOWERCASE) != 0 && value instanceof String)
				value = ((String)value).toLowerCase();
			result.put(normalizePath(String.valueOf(key)), value);
		}
		return result;
	}

	/** A map of column names (lower case when ignoring case) to names. */
	@SuppressWarnings("unchecked")
	protected Hashtable buildMapping(Hashtable mapping, boolean ignoreCase)
	{
		Hashtable result = new Hashtable();
		if (mapping == null)
			return result;
		for (Enumeration e = mapping.keys(); e.hasMoreElements();)
		{
			String key = String.valueOf(e.nextElement());
			result.put(ignoreCase ? key.toLowerCase() : key, mapping.get(key));
		}
		return result;
	}

	/**
	 * Whether a path matched by a pattern that ends with the wildcard is at the depth of the
	 * pattern (the wildcard stands for one name).
	 */
	protected boolean pathMatches(String path, String pattern)
	{
		return count(path, '/') == count(pattern, '/');
	}

	/** Whether a path is the pattern path or below it (the pattern may end with the wildcard). */
	protected boolean isSubpath(String path, String pattern)
	{
		String base = pattern.endsWith(PATH_SEPARATOR) ? pattern.substring(0, pattern.length() - PATH_SEPARATOR.length()) : pattern;
		if (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		return path.equals(base) || path.startsWith(base + "/");
	}

	private static int count(String s, char c)
	{
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == c)
				n++;
		return n;
	}

	/** Whether the element at a depth of the parser is an array ([). */
	protected static boolean isArrayLevel(JsonParser parser, int depth)
	{
		return "[".equals(parser.nameAt(depth));
	}

	/** Whether the element at a depth is directly inside an array. */
	protected static boolean isInnerArray(JsonParser parser, int depth)
	{
		return depth > 0 && "[".equals(parser.nameAt(depth - 1));
	}

	/** Whether the element at a depth is an item of an array. */
	protected static boolean isArrayItem(JsonParser parser, int depth)
	{
		return isInnerArray(parser, depth);
	}

	/** Whether the array that closes at a depth is itself an item of an array. */
	protected static boolean isArrayClosing(JsonParser parser, int depth)
	{
		return isArrayLevel(parser, depth) && isInnerArray(parser, depth);
	}
}
