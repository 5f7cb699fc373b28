package DortaVio;

/**
 * A checked error of the asymmetric keys and digests used by TLS.
 */
public class TlsException extends Exception
{
	public TlsException(String message)
	{
		super(message);
	}
}
