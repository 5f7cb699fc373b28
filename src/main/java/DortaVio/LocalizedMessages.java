package DortaVio;

/**
 * The texts and errors of the remoting SQL commands, with their {0}-style arguments.
 */
public class LocalizedMessages
{
	public static String message(String message)
	{
		return message;
	}

	public static String format(String message, Object... args)
	{
		return MessageFormatter.format(message, args);
	}

	public static SqlException format(String code, String message, Object[] args)
	{
		return error(code, message, args);
	}

	public static SqlException error(String code, String message, Object[] args)
	{
		return new SqlException(code, MessageFormatter.format(message, args));
	}

	public static void throwError(String code, String message, Object[] args) throws SqlException
	{
		throw error(code, message, args);
	}
}
