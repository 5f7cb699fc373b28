package DortaVio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers of the HTTP response of a run (the object <code>_httpheaders</code> of the run):
 * the output writers set headers such as Content-Disposition on it, the web server writes them.
 * Names are matched without case.
 */
public class HttpHeaderSet
{
	private final LinkedHashMap<String, String[]> headers = new LinkedHashMap<String, String[]>();

	/** Sets a header, replacing a header of the same name. */
	public void setHeader(String name, String value)
	{
		headers.put(name.toLowerCase(), new String[] {name, value});
	}

	/** The value of a header, or null when it is not set. */
	public String getHeader(String name)
	{
		String[] header = headers.get(name.toLowerCase());
		return header == null ? null : header[1];
	}

	/** The headers set, by their names as set, in the order they were first set. */
	public Map<String, String> getHeaders()
	{
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		for (String[] header : headers.values())
			result.put(header[0], header[1]);
		return result;
	}
}
