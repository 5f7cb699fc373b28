package DortaVio;

/**
 * An unchecked coded error of a terminal channel session.
 */
public class SessionException extends RuntimeException
{
	private int code;

	public SessionException(String message)
	{
		super(message);
	}

	public SessionException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public SessionException(Throwable cause)
	{
		super(describe(cause), cause);
		if (cause instanceof SessionException)
		{
			this.code = ((SessionException)cause).getCode();
		}
	}

	public SessionException(Throwable cause, int code, String message)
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
}
