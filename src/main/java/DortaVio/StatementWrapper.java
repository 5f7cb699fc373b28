package DortaVio;

import java.sql.PreparedStatement;

/**
 * A statement prepared for a client of the remoting server: the JDBC statement, the database it
 * runs on and its SQL text.
 */
final class StatementWrapper
{
	private final PreparedStatement statement;
	private final String database;
	private final String sql;

	public StatementWrapper(PreparedStatement statement, String database, String sql)
	{
		this.statement = statement;
		this.database = database;
		this.sql = sql;
	}

	/**
	 * The JDBC statement.
	 */
	public Object unwrap()
	{
		return statement;
	}

	public PreparedStatement getStatement()
	{
		return statement;
	}

	public String getDatabase()
	{
		return database;
	}

	public String getSql()
	{
		return sql;
	}

	public void close() throws Exception
	{
		statement.close();
	}
}
