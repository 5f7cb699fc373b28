package DortaVio;

/**
 * The result of a command the client expects no answer to (COM_STMT_SEND_LONG_DATA, COM_STMT_CLOSE):
 * sends nothing.
 */
final class EmptyResult implements CommandResult
{
	@Override
	public void execute() throws RuntimeException
	{
		// the protocol sends no packet for these commands
	}

	@Override
	public long getCount()
	{
		return 0;
	}
}
