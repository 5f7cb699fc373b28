package DortaVio;

/**
 * Helpers for object monitors.
 */
final class Monitors {

	private Monitors() {
	}

	/** Wakes up all threads waiting on the lock; the caller holds the lock. */
	static void notifyWaiters(Object lock) {
		lock.notifyAll();
	}

}
