package DortaVio;

/**
 * Builds the errors of the database providers from a {0}-style message with its arguments.
 */
public class DriverExceptions
{
	public static String create(String message, Object[] args)
	{
		return formatMessage(message, args);
	}

	public static SqlException create(String code, String message, Object[] args)
	{
		return new SqlException(code, formatMessage(message, args));
	}

	public static String formatMessage(String message, Object[] args)
	{
		return MessageFormatter.format(message, args);
	}
}
