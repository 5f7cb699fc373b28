package DortaVio;

/**
 * An unchecked coded error of the stream, packet and store code.
 */
public class AeadTagException extends RuntimeException
{
	private int code;

	public AeadTagException(String message)
	{
		super(message);
	}

	public AeadTagException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public AeadTagException(Throwable cause)
	{
		super(describe(cause), cause);
		if (cause instanceof AeadTagException)
		{
			this.code = ((AeadTagException)cause).getCode();
		}
	}

	public AeadTagException(Throwable cause, int code, String message)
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
