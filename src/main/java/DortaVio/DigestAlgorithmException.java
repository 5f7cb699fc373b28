package DortaVio;

/**
 * A checked error of the HMAC and digest engines: an unsupported algorithm.
 */
public class DigestAlgorithmException extends Exception
{
	public DigestAlgorithmException(String message)
	{
		super(message);
	}
}
