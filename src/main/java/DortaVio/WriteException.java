package DortaVio;

/**
 * An unchecked coded error of the binary, XML and key encoders; its static helpers give the message of any error.
 */
public class WriteException extends RuntimeException
{
	private int code;

	public WriteException(String message)
	{
		super(message);
	}

	public WriteException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public WriteException(Throwable cause)
	{
		super(describe(cause), cause);
		if (cause instanceof WriteException)
		{
			this.code = ((WriteException)cause).getCode();
		}
	}

	public WriteException(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * The message of an error, or its class name when it has none.
	 */
	public static String describe(Throwable error)
	{
		String message = error.getMessage();
		if (message == null || message.length() == 0)
		{
			return error.getClass().getName();
		}
		return message;
	}

	public static String messageOf(Throwable error)
	{
		return describe(error);
	}

	public static String toMessage(Throwable error)
	{
		return describe(error);
	}

	public static String getMessage(Throwable error)
	{
		return describe(error);
	}

	public static String formatError(Throwable error)
	{
		return describe(error);
	}

	public static String wrap(Throwable error)
	{
		return describe(error);
	}

	public static String errorMessage(Throwable error)
	{
		return describe(error);
	}
}
