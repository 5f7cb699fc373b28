package DortaVio;

/**
 * Carries a coded error of the socket and transfer components out of the properties that cannot throw it.
 */
public class SocketErrorException extends RuntimeException
{
	private int errorCode;

	public SocketErrorException(AsnException ex)
	{
		super(ex.getMessage(), ex);
		errorCode = ex.getCode();
	}

	public SocketErrorException(UnknownCurveException ex)
	{
		super(ex.getMessage(), ex);
		errorCode = ex.getCode();
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
