package DortaVio;

/**
 * The web request being handled on a thread, with the cookies of its session.
 */
public interface HttpContext extends ServerContext
{
	/** The cookies of the session, or null. */
	CookieData getCookieData();
}
