package DortaVio;

/**
 * A checked error of the keyed hash (HMAC) algorithms: an unsupported algorithm.
 */
public class PaddingException extends CryptoException2
{
	public PaddingException(String message)
	{
		super(message);
	}
}
