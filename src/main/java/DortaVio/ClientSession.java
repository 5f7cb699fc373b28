package DortaVio;

/**
 * A client known to a protocol server: where it comes from, who it is, its current database,
 * whether it is busy and when it was last active.
 */
abstract class ClientSession
{
	private volatile SessionState state = SessionState.Idle;
	private volatile long lastActivity = System.currentTimeMillis();

	public SessionState getState()
	{
		return state;
	}

	public void setState(SessionState state)
	{
		this.state = state;
	}

	public long getLastActivity()
	{
		return lastActivity;
	}

	public void setLastActivity(long time)
	{
		this.lastActivity = time;
	}

	public abstract String getHost();

	public abstract String getPort();

	public abstract String getUserName();

	public abstract String getDatabase();

	/**
	 * Ends the client's connection.
	 */
	public abstract void close();
}
