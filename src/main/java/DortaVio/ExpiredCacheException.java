package DortaVio;

/**
 * Signals that the cached metadata of a kind (catalogs, tables, columns...) has expired and must be read again.
 */
public class ExpiredCacheException extends SqlException
{
	public ExpiredCacheException(String code, String message)
	{
		super(code, message);
	}
}
