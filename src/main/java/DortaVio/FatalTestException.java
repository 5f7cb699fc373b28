package DortaVio;

/**
 * An HTTP request error that must not be retried away; it carries the wait the server asked for before a retry.
 */
public class FatalTestException extends SqlException
{
	private int retryAfter = -1;

	public FatalTestException(String code, String message)
	{
		super(code, message);
	}

	public void setRetryAfter(int retryAfter)
	{
		this.retryAfter = retryAfter;
	}

	public int getRetryAfter()
	{
		return retryAfter;
	}
}
