package DortaVio;

/**
 * What a command of a client comes to: run, it sends the answer to the client.
 */
interface CommandResult
{
	/**
	 * Sends the answer.
	 */
	void execute() throws RuntimeException;

	/**
	 * The rows or results the command gave; -1 when it is not a result.
	 */
	long getCount();

	default long getResultCount()
	{
		return getCount();
	}
}
