package DortaVio;

/**
 * A statement the remoting server does not run and answers with an empty result (SHOW WARNINGS,
 * SET of a variable it ignores): keeps its text.
 */
final class SkipStatement extends JoinVisitable
{
	private final String sql;

	public SkipStatement(DialectSupport dialect, String sql)
	{
		super(dialect);
		this.sql = sql;
	}

	@Override
	public String toString()
	{
		return sql;
	}
}
