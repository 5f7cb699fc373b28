package DortaVio;

/**
 * The request a REST operation sends: its URL, its HTTP method and the path of the items in
 * the response ("/" for the root of the document, "/value" for the items of a "value" array).
 */
public class RestRequest
{
	private String url = "";
	private String path = "/";
	private String method = "GET";

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url == null ? "" : url;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = StringUtils.isNullOrEmpty(path) ? "/" : path;
	}

	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method = StringUtils.isNullOrEmpty(method) ? "GET" : method.toUpperCase();
	}

	/**
	 * The path of the items as the response readers know it (the repeat element path): the
	 * JSON document is under "/json", so "/" is "/json" and "/value" is "/json/value".
	 */
	public static String elementPath(String path)
	{
		if (StringUtils.isNullOrEmpty(path) || path.equals("/"))
			return "/json";
		if (path.equals("/json") || path.startsWith("/json/"))
			return path;
		return "/json" + (path.startsWith("/") ? path : "/" + path);
	}

	/**
	 * Writes the request into the input of the operation that sends it: url, requesttype and
	 * repeatelementxpath.
	 */
	public void applyTo(PropertyBag input)
	{
		input.set("url", url);
		input.set("requesttype", method);
		input.set("repeatelementxpath", elementPath(path));
	}
}
