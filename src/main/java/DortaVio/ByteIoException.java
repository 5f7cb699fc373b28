package DortaVio;

/**
 * An unchecked error of the connection and the remoting protocol; its messageOf gives the message of any error.
 */
public class ByteIoException extends RuntimeException
{
	public ByteIoException(String message)
	{
		super(message);
	}

	/**
	 * The message of an error, or its class name when it has none.
	 */
	public static String messageOf(Throwable error)
	{
		return WriteException.describe(error);
	}
}
