package DortaVio;

/**
 * Thread helpers for waiting on and waking up a lock object.
 */
final class ThreadUtil {

    private ThreadUtil() {
    }

    static Thread currentThread() {
        return Thread.currentThread();
    }

    /** Wakes up all threads waiting on the lock; the caller holds the lock. */
    static void notifyLock(Object lock) {
        lock.notifyAll();
    }

    /**
     * Waits on the lock for at most the given milliseconds; the caller holds the lock.
     * An interruption ends the wait and keeps the thread's interrupted status.
     */
    static void waitLock(Object lock, int millis) {
        try {
            lock.wait(millis <= 0 ? 1 : millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
