package DortaVio;

/**
 * The statement a server session is running: its SQL text and when it started.
 */
final class StatementInfo
{
	private final String sql;
	private final long startTime;

	public StatementInfo(String sql)
	{
		this.sql = sql;
		this.startTime = System.currentTimeMillis();
	}

	public String getSql()
	{
		return sql;
	}

	public long getStartTime()
	{
		return startTime;
	}

	/** Milliseconds since the statement started. */
	public long getElapsed()
	{
		return System.currentTimeMillis() - startTime;
	}
}
