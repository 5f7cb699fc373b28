package DortaVio;

/**
 * Handles the requests of a session ({@link RsbSession}) for the server it talks to.
 */
public interface SessionHandler
{
	/** The URL of the server of the session. */
	String getServerUrl();

	/** The logger the requests of the session log to. */
	ProviderLogger getLogger();
}
