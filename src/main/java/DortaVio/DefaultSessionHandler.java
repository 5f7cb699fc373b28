package DortaVio;

/**
 * The session handler of a session ({@link RsbSession}): the server URL of the session and the
 * logger of its requests.
 */
public class DefaultSessionHandler implements SessionHandler
{
	private final String serverUrl;
	private final ProviderLogger logger;

	public DefaultSessionHandler(String serverUrl, ProviderLogger logger)
	{
		this.serverUrl = serverUrl;
		this.logger = logger;
	}

	@Override
	public String getServerUrl()
	{
		return serverUrl;
	}

	@Override
	public ProviderLogger getLogger()
	{
		return logger;
	}
}
