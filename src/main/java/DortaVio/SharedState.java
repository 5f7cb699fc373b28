package DortaVio;

/**
 * The state sent in the OK packet of a statement that changes no rows: the server status flags
 * and the warnings.
 */
final class SharedState
{
	private volatile int status = Protocol.SERVER_STATUS_AUTOCOMMIT;
	private volatile int warnings = 0;

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getWarnings()
	{
		return warnings;
	}

	public void setWarnings(int warnings)
	{
		this.warnings = warnings;
	}

	/**
	 * The OK packet payload.
	 */
	public byte[] toPayload(boolean moreResults)
	{
		return new OkPacket(0, 0, warnings, null).toPayload(status | (moreResults ? Protocol.SERVER_MORE_RESULTS_EXISTS : 0));
	}
}
