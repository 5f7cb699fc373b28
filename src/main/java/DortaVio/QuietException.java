package DortaVio;

/**
 * An engine error that the provider logger does not write to the log.
 */
public class QuietException extends SqlException
{
	public QuietException(String code, String message)
	{
		super(code, message);
	}
}
