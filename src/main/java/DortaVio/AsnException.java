package DortaVio;

/**
 * An unchecked coded error of the ASN.1, certificate store and network code.
 */
public class AsnException extends RuntimeException
{
	private int code;

	public AsnException(String message)
	{
		super(message);
	}

	public AsnException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public AsnException(Throwable cause)
	{
		super(describe(cause), cause);
		if (cause instanceof AsnException)
		{
			this.code = ((AsnException)cause).getCode();
		}
	}

	public AsnException(Throwable cause, int code, String message)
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
}
