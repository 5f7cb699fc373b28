package DortaVio;

/**
 * Whether a client session is running a command.
 */
enum SessionState
{
	Idle,
	Busy
}
