package DortaVio;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Platform of JDK 1.2 and 1.3: blocking linked queues.
 */
class IoPlatform extends PlatformQueueFactory {

    @Override
    int getJdkVersion() {
        return 2;
    }

    @Override
    <T> Queue<T> createQueue() {
        return new LinkedBlockingQueue<T>();
    }
}
