package DortaVio;

/**
 * An unchecked error of the FIPS provider, block cipher specs and digests.
 */
public class CryptoException4 extends RuntimeException
{
	public CryptoException4(String message)
	{
		super(message);
	}
}
