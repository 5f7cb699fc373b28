package DortaVio;

/**
 * The answer of a command handler to a server command.
 */
interface CommandResponse extends CommandResult
{
}
