package DortaVio;

/**
 * An unchecked error of the key derivers, digests and certificate parser.
 */
public class ResetException extends RuntimeException
{
	public ResetException(String message)
	{
		super(message);
	}
}
