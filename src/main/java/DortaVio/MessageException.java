package DortaVio;

/**
 * An unchecked error that ends an operation with a message, such as an archive extraction the user aborted.
 */
public class MessageException extends RuntimeException
{
	public MessageException(String message)
	{
		super(message);
	}
}
