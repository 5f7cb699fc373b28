package DortaVio;

/**
 * An engine error of the SSL certificate handling of a script operation.
 */
public class ProcessingException extends SqlException
{
	public ProcessingException(String code, String message)
	{
		super(code, message);
	}
}
