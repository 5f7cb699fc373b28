package DortaVio;

/**
 * Builds the SqlException of the SQL functions and commands from a code and a {0}-style message.
 */
public class ErrorFactory
{
	/**
	 * The error of a numbered engine error.
	 */
	public static SqlException create(int code)
	{
		switch (code)
		{
			case 405:
				return new SqlException(String.valueOf(code), "UPDATE and DELETE statements require a WHERE clause that filters only by the key columns.");
			default:
				return new SqlException(String.valueOf(code), format("Error {0}.", new Object[] { String.valueOf(code) }));
		}
	}

	public static String create(String message)
	{
		return message;
	}

	public static SqlException create(String code, String message, Object[] args)
	{
		return new SqlException(code, format(message, args));
	}

	public static SqlException createException(String code, String message, Object[] args)
	{
		return create(code, message, args);
	}

	public static SqlException error(String code, String message, Object[] args)
	{
		return create(code, message, args);
	}

	public static SqlException wrap(String code, String message, Object[] args)
	{
		return create(code, message, args);
	}

	public static String message(String message)
	{
		return message;
	}

	public static String localize(String message)
	{
		return message;
	}

	public static String format(String message, Object[] args)
	{
		return MessageFormatter.format(message, args);
	}

	public static String formatMessage(String message, Object[] args)
	{
		return format(message, args);
	}
}
