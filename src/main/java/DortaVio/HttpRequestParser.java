package DortaVio;

/**
 * Reads a web request into a request of a session: its parameters (query string and form
 * values) become the values of the input item, and its method, user agent and content type
 * the <code>data:*</code> values of the data item.
 */
public class HttpRequestParser
{
	/** Reads the request into the items of the request context. */
	public void parse(RequestContext rctx, RequestAccess request) throws SqlException
	{
		ParameterSet input = rctx.getItem(ServiceContext.INPUT_ITEM);
		String[] names = request.getParameterNames();
		if (names != null)
		{
			for (String name : names)
			{
				if (StringUtils.isNullOrEmpty(name))
					continue;
				String[] values = request.getParameterValues(name);
				if (values == null || values.length == 0)
					input.add(name, "");
				else
					for (String value : values)
						input.add(name, value);
			}
		}
		ParameterSet data = rctx.getDataItem();
		String method = request.getMethod();
		String override = request.getHeader("X-HTTP-Method");
		if (method != null)
		{
			if (method.equalsIgnoreCase("post") && override != null)
				data.set("data:httpmethod", override.toLowerCase());
			else
				data.set("data:httpmethod", method.toLowerCase());
		}
		String userAgent = request.getHeader("User-Agent");
		if (userAgent != null)
			data.set("data:useragent", userAgent.toLowerCase());
		String contentType = request.getHeader("Content-Type");
		if (contentType != null)
			data.set("data:contenttype", contentType);
	}
}
