package DortaVio;

/**
 * The texts of the connection, remoting daemon and replication code, with their {0}-style arguments.
 */
public class Messages
{
	public static String get(String message)
	{
		return message;
	}

	public static String format(String message, Object... args)
	{
		return MessageFormatter.format(message, args);
	}

	public static SqlException createException(String code, String message, Object[] args)
	{
		return new SqlException(code, format(message, args));
	}
}
