package DortaVio;

/**
 * An engine error of the HTTP request handling, the request test validator and the file locks.
 */
public class HttpRuntimeException extends SqlException
{
	public HttpRuntimeException(String message)
	{
		super("500", message);
	}

	public HttpRuntimeException(Throwable cause)
	{
		super("500", WriteException.describe(cause), cause);
	}
}
