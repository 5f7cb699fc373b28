package DortaVio;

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

	/** The name of the resource (script) the request is for. */
	String getResourceName();

	String getHeader(String name);

	String[] getHeaders(String name);

	String getRemoteAddress();

	long getContentLength();

	/** A server variable (SERVER_SOFTWARE...). */
	String getVariable(String name);

	String[] getParameterNames();

	String[] getParameterValues(String name);
}
