package DortaVio;

/**
 * Builds the SqlException of a SQL function from its name and a {0}-style message.
 */
public class FunctionException
{
	public static SqlException create(String function, String message)
	{
		return new SqlException(function, message);
	}

	public static SqlException create(String function, String message, Object[] args)
	{
		return new SqlException(function, MessageFormatter.format(message, args));
	}

	public static SqlException error(String function, String message, Object[] args)
	{
		return create(function, message, args);
	}
}
