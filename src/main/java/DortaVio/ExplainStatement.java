package DortaVio;

/**
 * EXPLAIN of a statement: holds the statement explained.
 */
final class ExplainStatement extends JoinVisitable
{
	private final JoinVisitable statement;

	public ExplainStatement(DialectSupport dialect, JoinVisitable statement)
	{
		super(dialect);
		this.statement = statement;
	}

	public JoinVisitable getExplained()
	{
		return statement;
	}

	@Override
	public String toString()
	{
		return "EXPLAIN " + statement;
	}
}
