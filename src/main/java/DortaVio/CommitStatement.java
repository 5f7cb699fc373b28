package DortaVio;

/**
 * COMMIT: the remoting server answers OK and tells its listener.
 */
final class CommitStatement extends JoinVisitable
{
	public CommitStatement(DialectSupport dialect)
	{
		super(dialect);
	}

	@Override
	public String toString()
	{
		return "COMMIT";
	}
}
