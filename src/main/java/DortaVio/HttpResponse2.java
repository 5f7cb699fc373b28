package DortaVio;

/**
 * The response of a web server the engine serves (the response of the {@link HttpContext}).
 */
public interface HttpResponse2
{
	/** Sets the HTTP status code of the response (404, 415...). */
	void setStatus(int status);
}
