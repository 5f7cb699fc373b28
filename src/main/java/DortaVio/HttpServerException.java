package DortaVio;

/**
 * The error of an HTTP resource that the server did not find (404).
 */
public class HttpServerException extends SqlException
{
	public HttpServerException(String message)
	{
		super("404", message);
	}
}
