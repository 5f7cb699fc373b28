package DortaVio;

/**
 * An engine error with an error code, such as an SSH host key that does not match its fingerprint.
 */
public class CodedSqlException extends SqlException
{
	public CodedSqlException(String code, String message)
	{
		super(code, message);
	}
}
