package DortaVio;

/**
 * A checked error of the cipher state and key value factories.
 */
public class DigestException2 extends Exception
{
	public DigestException2(String message)
	{
		super(message);
	}
}
