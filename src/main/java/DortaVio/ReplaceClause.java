package DortaVio;

/**
 * REPLACE INTO a table: an insert that first removes the row with the same key.
 */
final class ReplaceClause extends JoinVisitable
{
	private final String sql;

	public ReplaceClause(DialectSupport dialect, String tableName, String sql)
	{
		super(dialect);
		this.tableName = tableName;
		this.sql = sql;
		this.type = StatementType.UPSERT;
	}

	@Override
	public String toString()
	{
		return sql;
	}
}
