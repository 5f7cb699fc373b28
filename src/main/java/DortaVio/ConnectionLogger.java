package DortaVio;

/**
 * The listener a session gives to its protocol server: writes the server's messages and its
 * connection events to the session's log.
 */
final class ConnectionLogger implements ServerListener
{
	private final AbstractSession session;

	public ConnectionLogger(AbstractSession session)
	{
		this.session = session;
	}

	@Override
	public void onMessage(String messageText, int messageCode, String severity, String connectionId)
	{
		String text = StringUtils.isNullOrEmpty(connectionId) ? messageText : "[" + connectionId + "] " + messageText;
		if ("error".equalsIgnoreCase(severity) || messageCode != 0)
		{
			session.logError(text);
		}
		else
		{
			session.logInfo(text);
		}
	}

	@Override
	public void onData(Object data, String connectionId)
	{
	}

	@Override
	public void onConnecting(String connectionId, int connectCode, boolean[] accept)
	{
	}

	@Override
	public void onConnected(String connectionId, int code, String description)
	{
		session.logInfoFormatted("", 2, "Connection {0} opened.", new String[]{connectionId});
	}

	@Override
	public void onDisconnected(String connectionId, int code, String description)
	{
		session.logInfoFormatted("", 2, "Connection {0} closed.", new String[]{connectionId});
	}

	@Override
	public void onConnectionEvent(String connectionId, int code, String description)
	{
		if (!StringUtils.isNullOrEmpty(description))
		{
			session.logInfo("[" + connectionId + "] " + description);
		}
	}
}
