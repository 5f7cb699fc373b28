package DortaVio;

/**
 * Waiting on monitors.
 */
public final class WaitUtils {

	private WaitUtils() {
	}

	/**
	 * Waits on the lock (which the caller holds) for at most the given time;
	 * an interrupt ends the wait and is kept on the thread.
	 */
	public static void waitOn(Object lock, long millis) {
		try {
			lock.wait(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
