package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base of the streaming XML readers: they take characters through {@link ContentHandler} (the
 * XML reader implements {@link #characters(char[], int, int)}, {@link #flush()} and
 * {@link #close()}), resolve the paths they are configured with and keep the error an event
 * handler raised.
 */
public abstract class XmlStreamBase extends BaseRowReader implements ContentHandler
{
	/** Option of {@link #prepareMappings}: names in lower case. */
	public static final int MAPPING_LOWERCASE = MAP_LOWERCASE;

	protected int mappingOptions;
	/** The wildcard as it stands in an element path ("/*"). */
	protected String wildcardToken = "/" + PATH_SEPARATOR;
	/** The column name mapped to the path of the element last started, null when it is not mapped. */
	protected String currentMapping;

	@Override
	public abstract void characters(char[] chars, int start, int count) throws Exception;

	@Override
	public abstract void flush() throws Exception;

	@Override
	public abstract void close();

	@Override
	public void complete() throws Exception
	{
		flush();
	}

	@Override
	public void parseAll(char[] chars) throws Exception
	{
		characters(chars, 0, chars.length);
	}

	@Override
	public void parseRange(char[] chars, int start, int count) throws Exception
	{
		characters(chars, start, count);
	}

	@Override
	public void restart()
	{
		close();
	}

	/** Throws the error an event handler kept, and forgets it. */
	protected void checkError() throws SqlException
	{
		beginRead();
	}

	/**
	 * A configured path in the form the reader compares; with stripNamespaces the prefixes of
	 * its names are left out (paths do not carry namespaces).
	 */
	protected String resolvePath(String path, boolean stripNamespaces)
	{
		String p = normalizePath(path);
		if (!stripNamespaces || p.indexOf(':') < 0)
			return p;
		StringBuilder sb = new StringBuilder();
		for (String step : p.split("/"))
		{
			if (step.length() == 0)
				continue;
			int colon = step.indexOf(':');
			int bracket = step.indexOf('[');
			sb.append('/').append(colon > 0 && (bracket < 0 || colon < bracket) ? step.substring(colon + 1) : step);
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	/** A map of paths (resolved, when they are paths) to names. */
	@SuppressWarnings("unchecked")
	protected Hashtable prepareMappings(Hashtable mappings, int options, boolean isPaths)
	{
		Hashtable result = new Hashtable();
		if (mappings == null)
			return result;
		for (Enumeration e = mappings.keys(); e.hasMoreElements();)
		{
			String key = String.valueOf(e.nextElement());
			Object value = mappings.get(key);
			if ((options & MAPPING_LOWERCASE) != 0 && value instanceof String)
				value = ((String)value).toLowerCase();
			result.put(isPaths ? resolvePath(key, true) : key, value);
		}
		return result;
	}
}
