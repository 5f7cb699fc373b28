package DortaVio;

/**
 * Runs the commands of one kind that a client sends.
 */
interface CommandHandler
{
	/**
	 * Runs a server command.
	 */
	CommandResponse execute(ServerCommand command) throws Exception;

	/**
	 * Runs a command packet and gives what is sent back.
	 */
	CommandResult executeStatement(BindPacket packet) throws Exception;
}
