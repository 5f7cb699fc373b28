package DortaVio;

/**
 * FLUSH [what]: the remoting server answers OK and tells its listener.
 */
final class FlushStatement extends JoinVisitable
{
	private final String target;

	public FlushStatement(DialectSupport dialect, String target)
	{
		super(dialect);
		this.target = target;
	}

	/** What the statement flushes (TABLES, PRIVILEGES...), or empty. */
	public String getFlushTarget()
	{
		return target;
	}

	@Override
	public String toString()
	{
		return StringUtils.isNullOrEmpty(target) ? "FLUSH" : "FLUSH " + target;
	}
}
