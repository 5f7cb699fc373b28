package DortaVio;

/**
 * An unchecked coded error of the codecs, certificates and network helpers.
 */
public class CipherStateException extends RuntimeException
{
	private int code;

	public CipherStateException(String message)
	{
		super(message);
	}

	public CipherStateException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public CipherStateException(Throwable cause)
	{
		super(describe(cause), cause);
		if (cause instanceof CipherStateException)
		{
			this.code = ((CipherStateException)cause).getCode();
		}
	}

	public CipherStateException(Throwable cause, int code, String message)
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
