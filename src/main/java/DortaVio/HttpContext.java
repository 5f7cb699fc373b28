package DortaVio;

/**
 * The web request being handled on a thread, with its user and the cookies of its session.
 */
public interface HttpContext extends ServerContext, UserContext
{
	/** The cookies of the session, or null. */
	CookieData getCookieData();

	/** The response to the request. */
	HttpResponse2 getResponse();
}
