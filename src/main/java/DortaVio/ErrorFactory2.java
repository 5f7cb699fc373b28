package DortaVio;

/**
 * Builds the SqlException of the Cosmos DB query translation from a code and a {0}-style message.
 */
public class ErrorFactory2
{
	public static SqlException create(String code, String message)
	{
		return new SqlException(code, message);
	}

	public static SqlException create(String code, String message, Object[] args)
	{
		return new SqlException(code, MessageFormatter.format(message, args));
	}
}
