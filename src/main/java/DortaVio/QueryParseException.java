package DortaVio;

/**
 * Signals a query packet that cannot be parsed.
 */
public class QueryParseException extends RuntimeException
{
	public QueryParseException(String message)
	{
		super(message);
	}
}
