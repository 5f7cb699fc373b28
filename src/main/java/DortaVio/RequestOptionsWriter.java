package DortaVio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects how a row source's request is sent and how the items of its response are read into
 * rows, and writes it into the input of the request operation in the options that
 * {@link JsonOpSettings#loadOptions} reads: the method (requesttype), the item path
 * (repeatelementxpath), aggregate columns (aggregatename#/aggregatepath#: the raw value at a path)
 * and delimited columns (delimitedname#/delimitedpath#: the values at a path joined); the raw
 * query is added to the query string of the URL.
 */
public class RequestOptionsWriter
{
	private final Map<String, String> aggregates = new LinkedHashMap<String, String>();
	private final Map<String, String> delimited = new LinkedHashMap<String, String>();
	private String rawQuery;
	private String basePath = "/";
	private String method = "GET";

	/** Reads the element at the path as the raw value of the column. */
	public void setAggregate(String column, String path)
	{
		aggregates.put(column, path);
	}

	/** Reads the values at the path, joined, as the value of the column. */
	public void setDelimitedXPath(String column, String path)
	{
		delimited.put(column, path);
	}

	public void setRawQuery(String rawQuery)
	{
		this.rawQuery = rawQuery;
	}

	public String getRawQuery()
	{
		return rawQuery;
	}

	/** The path of the items in the response ("/" for the root). */
	public void setBasePath(String basePath)
	{
		this.basePath = StringUtils.isNullOrEmpty(basePath) ? "/" : basePath;
	}

	public String getBasePath()
	{
		return basePath;
	}

	public void setMethod(String method)
	{
		this.method = StringUtils.isNullOrEmpty(method) ? "GET" : method.toUpperCase();
	}

	public String getMethod()
	{
		return method;
	}

	/** The URL with the raw query added to its query string. */
	public String buildUrl(String url)
	{
		if (StringUtils.isNullOrEmpty(rawQuery))
			return url;
		String q = rawQuery.startsWith("?") || rawQuery.startsWith("&") ? rawQuery.substring(1) : rawQuery;
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + q;
	}

	/** Writes the request and the reading of its response into the input of the request operation. */
	public void applyTo(PropertyBag input, String url)
	{
		input.set("url", buildUrl(url == null ? "" : url));
		input.set("requesttype", method);
		input.set("repeatelementxpath", RestRequest.elementPath(basePath));
		for (Map.Entry<String, String> e : aggregates.entrySet())
		{
			input.add("aggregatename#", e.getKey());
			input.add("aggregatepath#", RestRequest.elementPath(e.getValue()));
		}
		for (Map.Entry<String, String> e : delimited.entrySet())
		{
			input.add("delimitedname#", e.getKey());
			input.add("delimitedpath#", RestRequest.elementPath(e.getValue()));
		}
	}
}
