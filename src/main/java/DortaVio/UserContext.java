package DortaVio;

/**
 * The user of the web request being handled.
 */
public interface UserContext
{
	boolean isAuthenticated();

	/** The name of the user, or null when not authenticated. */
	String getUserName();
}
