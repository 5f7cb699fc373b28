package DortaVio;

/**
 * Signals compression options that are not supported.
 */
public class OptionsException extends RuntimeException
{
	public OptionsException(String message)
	{
		super(message);
	}
}
