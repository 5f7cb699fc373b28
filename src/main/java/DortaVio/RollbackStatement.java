package DortaVio;

/**
 * ROLLBACK: the remoting server answers OK and tells its listener.
 */
final class RollbackStatement extends JoinVisitable
{
	public RollbackStatement(DialectSupport dialect)
	{
		super(dialect);
	}

	@Override
	public String toString()
	{
		return "ROLLBACK";
	}
}
