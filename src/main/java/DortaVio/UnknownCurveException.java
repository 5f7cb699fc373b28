package DortaVio;

/**
 * An unchecked coded error of the ASN.1 set encoders, the transfer client and the calendar parser.
 */
public class UnknownCurveException extends RuntimeException
{
	private int code;

	public UnknownCurveException(String message)
	{
		super(message);
	}

	public UnknownCurveException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public UnknownCurveException(Throwable cause)
	{
		super(describe(cause), cause);
		if (cause instanceof UnknownCurveException)
		{
			this.code = ((UnknownCurveException)cause).getCode();
		}
	}

	public UnknownCurveException(Throwable cause, int code, String message)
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
