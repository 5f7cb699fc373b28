package DortaVio;

/**
 * An unchecked coded error of the archive (zip, tar) and compression code.
 */
public class ArchiveException extends RuntimeException
{
	private int code;

	public ArchiveException(String message)
	{
		super(message);
	}

	public ArchiveException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public ArchiveException(Throwable cause)
	{
		super(describe(cause), cause);
		if (cause instanceof ArchiveException)
		{
			this.code = ((ArchiveException)cause).getCode();
		}
	}

	public ArchiveException(Throwable cause, int code, String message)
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
