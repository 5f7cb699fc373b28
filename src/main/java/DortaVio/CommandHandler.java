package DortaVio;

/**
 * Runs the commands of one kind that a client sends.
 */
interface CommandHandler
{
	/**
	 * Runs a command packet and gives what is sent back.
	 */
	CommandResult execute(BindPacket command) throws Exception;
}
