package DortaVio;

/**
 * BEGIN / START TRANSACTION: the remoting server answers OK and tells its listener.
 */
final class BeginStatement extends JoinVisitable
{
	public BeginStatement(DialectSupport dialect)
	{
		super(dialect);
	}

	@Override
	public String toString()
	{
		return "BEGIN";
	}
}
