package DortaVio;

/**
 * UNLOCK TABLES: the remoting server answers OK and tells its listener.
 */
final class UnlockTablesStatement extends JoinVisitable
{
	public UnlockTablesStatement(DialectSupport dialect)
	{
		super(dialect);
	}

	@Override
	public String toString()
	{
		return "UNLOCK TABLES";
	}
}
