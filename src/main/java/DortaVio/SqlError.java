package DortaVio;

/**
 * A MySQL protocol error (ERR packet): the error number, the SQLSTATE and the message sent to the client.
 */
public class SqlError extends ByteSource2
{
	public static final SqlError GENERAL = new SqlError(1105, "HY000", "Unknown error.");
	public static final SqlError ACCESS_DENIED = new SqlError(1044, "42000", "Access denied.");
	public static final SqlError LOGIN_FAILED = new SqlError(1045, "28000", "Access denied.");

	private final int errorCode;
	private final String sqlState;
	private final String message;

	public SqlError(int errorCode, String sqlState, String message)
	{
		this.errorCode = errorCode;
		this.sqlState = sqlState;
		this.message = message;
	}

	/**
	 * The same error with another message.
	 */
	public SqlError withMessage(String message)
	{
		return new SqlError(errorCode, sqlState, message);
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getSqlState()
	{
		return sqlState;
	}

	public String getMessage()
	{
		return message;
	}
}
