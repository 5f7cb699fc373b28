package DortaVio;

/**
 * A checked error of the random generators: an unsupported method.
 */
public class RandomGeneratorException extends Exception
{
	public RandomGeneratorException(String message)
	{
		super(message);
	}
}
