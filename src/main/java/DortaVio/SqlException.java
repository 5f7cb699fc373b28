package DortaVio;

/**
 * The engine's checked exception: an error code, a message and, for script errors, the location.
 */
public class SqlException extends Exception
{
	private String code;
	private String location;

	public SqlException(String code, String message)
	{
		super(message);
		this.code = code;
	}

	public SqlException(String code, String message, Throwable cause)
	{
		super(message, cause);
		this.code = code;
	}

	public SqlException(String code, String message, String location)
	{
		super(message);
		this.code = code;
		this.location = location;
	}

	public String getCode()
	{
		return code;
	}

	public String getErrorCode()
	{
		return code;
	}

	public String getLocation()
	{
		return location;
	}
}
