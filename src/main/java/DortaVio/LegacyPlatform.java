package DortaVio;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Platform of JDK 1.1: queues are linked lists guarded by a lock.
 */
class LegacyPlatform extends PlatformQueueFactory {

    @Override
    int getJdkVersion() {
        return 1;
    }

    @Override
    <T> Queue<T> createQueue() {
        final LinkedList<T> list = new LinkedList<T>();
        return new java.util.AbstractQueue<T>() {
            public synchronized boolean offer(T e) {
                return list.add(e);
            }

            public synchronized T poll() {
                return list.isEmpty() ? null : list.removeFirst();
            }

            public synchronized T peek() {
                return list.isEmpty() ? null : list.getFirst();
            }

            public synchronized int size() {
                return list.size();
            }

            public java.util.Iterator<T> iterator() {
                return Collections.unmodifiableList(new LinkedList<T>(list)).iterator();
            }
        };
    }
}
