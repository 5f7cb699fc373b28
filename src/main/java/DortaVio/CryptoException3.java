package DortaVio;

/**
 * A checked error of the AEAD ciphers, key handlers and SHA-256 engines.
 */
public class CryptoException3 extends Exception
{
	public CryptoException3(String message)
	{
		super(message);
	}
}
