package DortaVio;

/**
 * An UPDATE or INSERT statement a client sends: the table it changes and its SQL text.
 */
final class UpdateClause extends JoinVisitable
{
	private final String sql;

	public UpdateClause(DialectSupport dialect, StatementType type, String tableName, String sql)
	{
		super(dialect);
		this.type = type;
		this.tableName = tableName;
		this.sql = sql;
	}

	@Override
	public String toString()
	{
		return sql;
	}
}
