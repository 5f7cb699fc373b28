package DortaVio;

/**
 * Carries a CipherException, with its code, out of the cipher properties that cannot throw it.
 */
public class CipherRuntimeException extends RuntimeException
{
	private int errorCode;

	public CipherRuntimeException(CipherException ex)
	{
		super(ex.getMessage(), ex);
		errorCode = ex.getCode();
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
