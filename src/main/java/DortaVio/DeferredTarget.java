package DortaVio;

/**
 * A component whose event calls are queued as {@link DeferredCall}s and performed later
 * under its lock: certificate checks (bulk), status messages (single), ready to read or
 * write, calls with arguments, named calls and resets, each with the error that goes
 * with it.
 */
abstract class DeferredTarget {

    /** The lock the deferred calls run under. */
    protected final Object lock;

    protected DeferredTarget(Object lock) {
        this.lock = lock == null ? this : lock;
    }

    /** A certificate (or other data) with three texts and answer flags. */
    abstract void runBulk(byte[] data, String valueOne, String valueTwo, String valueThree, boolean[] flags);

    /** A status message. */
    abstract void runSingle(String message);

    abstract void runRead(WriteException error);

    abstract void runWrite(WriteException error);

    abstract void runWithArgs(WriteException error, Object firstArg, Object secondArg);

    abstract void runNamed(String name, WriteException error);

    abstract void runReset(WriteException error);
}
