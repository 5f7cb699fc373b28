package DortaVio;

/**
 * An unchecked coded error of the cipher, certificate and packet code.
 */
public class CipherException extends RuntimeException
{
	private int code;

	public CipherException(String message)
	{
		super(message);
	}

	public CipherException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public CipherException(Throwable cause)
	{
		super(describe(cause), cause);
		if (cause instanceof CipherException)
		{
			this.code = ((CipherException)cause).getCode();
		}
	}

	public CipherException(Throwable cause, int code, String message)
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
