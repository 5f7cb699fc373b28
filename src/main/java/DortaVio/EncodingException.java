package DortaVio;

/**
 * A checked error of the packet encoders.
 */
public class EncodingException extends Exception
{
	public EncodingException(String message)
	{
		super(message);
	}
}
