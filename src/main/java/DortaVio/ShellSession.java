package DortaVio;

/**
 * Marks a session that runs on a channel opened by someone else: attaching it does not open a
 * channel of its own (see QuerySession.attach).
 */
interface ShellSession {
}
