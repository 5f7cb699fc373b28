package DortaVio;

/**
 * Receiver of the session events queued as pending requests (banner, open,
 * errors, results, disconnect, close); they are dispatched holding its
 * event lock, which waiting threads wait on.
 */
abstract class SessionEventTarget {

	/** Lock the events are dispatched under; notified after each event. */
	final Object eventLock = new Object();

	abstract void handleBanner(String banner);

	abstract void handleOpen(byte[] data, String arg1, String arg2, String arg3, boolean[] flags);

	abstract void handleError(SessionException error);

	abstract void handleDisconnect(SessionException error);

	abstract void handleResult(SessionException error, Object first, Object second);

	abstract void handleNamedError(String name, SessionException error);

	abstract void handleClose(SessionException error);
}
