package DortaVio;

/**
 * A checked error of the AES-GCM, Salsa20 and digest engines.
 */
public class CryptoException2 extends Exception
{
	public CryptoException2(String message)
	{
		super(message);
	}
}
