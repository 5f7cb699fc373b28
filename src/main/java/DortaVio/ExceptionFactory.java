package DortaVio;

/**
 * Builds the engine's SqlException from an error code and a {0}-style message with its arguments.
 */
public class ExceptionFactory
{
	public static SqlException create(String code, String message)
	{
		return new SqlException(code, message);
	}

	public static SqlException create(String code, String message, Object[] args)
	{
		return new SqlException(code, format(message, args));
	}

	public static SqlException create(String code, String message, Throwable cause, Object[] args)
	{
		return new SqlException(code, format(message, args), cause);
	}

	public static SqlException createWithCause(String code, String message, Throwable cause, Object[] args)
	{
		return create(code, message, cause, args);
	}

	public static SqlException newException(String code, String message, Object[] args)
	{
		return create(code, message, args);
	}

	public static String format(String message, Object... args)
	{
		return MessageFormatter.format(message, args);
	}

	public static String formatMessage(String message, Object[] args)
	{
		return format(message, args);
	}

	public static String localize(String message)
	{
		return message;
	}

	public static String localize(String message, Object[] args)
	{
		return format(message, args);
	}
}
