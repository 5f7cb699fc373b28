package DortaVio;

import java.io.IOException;

/**
 * A request of a web server the engine serves (the request of the {@link ServerContext}).
 */
public interface HttpRequest2
{
	String getMethod();

	String getUrl();

	/** The path of the request below the application. */
	String getPath();

	String getPathInfo();

	/** The query string (after '?'), or null. */
	String getQuery();

	/** See {@link #getQuery()}. */
	default String getQueryString()
	{
		return getQuery();
	}

	/** The name of the resource (script) the request is for. */
	String getResourceName();

	String getHeader(String name);

	String[] getHeaders(String name);

	String getRemoteAddress();

	long getContentLength();

	/** A server variable (SERVER_SOFTWARE...). */
	String getVariable(String name);

	/** A server variable (HTTPS, HTTP_HOST...): never null, empty when the server has none. */
	default String getServerVariable(String name)
	{
		String value = getVariable(name);
		return value == null ? "" : value;
	}

	/** The body of the request as text, in the charset of its Content-Type (UTF-8 by default). */
	String readBody() throws IOException;

	String[] getParameterNames();

	String[] getParameterValues(String name);
}
