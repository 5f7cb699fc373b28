package DortaVio;

/**
 * Holds the web request being handled on the current thread; there is none (null) when the
 * engine runs inside the driver.
 */
public class HttpContextHolder
{
	private static final ThreadLocal<HttpContext> current = new ThreadLocal<HttpContext>();

	private HttpContextHolder()
	{
	}

	/** The context of the current thread, or null. */
	public static HttpContext current()
	{
		return current.get();
	}

	public static HttpContext getCurrent()
	{
		return current.get();
	}

	public static void set(HttpContext context)
	{
		if (context == null)
			current.remove();
		else
			current.set(context);
	}

	public static void clear()
	{
		current.remove();
	}

	/** The cookies of the current request's session, or null when there is no request. */
	public static CookieData getCookieData()
	{
		HttpContext context = current.get();
		return context == null ? null : context.getCookieData();
	}
}
