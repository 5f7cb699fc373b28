package DortaVio;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Platform of JDK 1.4 and later: lock-free concurrent queues.
 */
class ModernPlatform extends PlatformQueueFactory {

    @Override
    int getJdkVersion() {
        return 4;
    }

    @Override
    <T> Queue<T> createQueue() {
        return new ConcurrentLinkedQueue<T>();
    }
}
