package DortaVio;

import java.util.Queue;

/**
 * Creates the event queues of the engines in the way the running JDK supports.
 */
abstract class PlatformQueueFactory {

    /** The lowest JDK version index the platform needs. */
    abstract int getJdkVersion();

    /** Creates a queue that several threads may use. */
    abstract <T> Queue<T> createQueue();
}
