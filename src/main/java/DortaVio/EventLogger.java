package DortaVio;

/**
 * The logger the commands and system tables of the remoting server write their events to.
 */
interface EventLogger extends ServerLogger
{
}
