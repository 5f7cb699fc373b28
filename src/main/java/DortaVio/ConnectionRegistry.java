package DortaVio;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The engine connections that are open in the process.
 */
public final class ConnectionRegistry {
	private static final Set<Connection2> CONNECTIONS = Collections.newSetFromMap(new IdentityHashMap<Connection2, Boolean>());

	private ConnectionRegistry() {
	}

	public static void register(Connection2 connection) {
		synchronized (CONNECTIONS) {
			CONNECTIONS.add(connection);
		}
	}

	public static void unregister(Connection2 connection) {
		synchronized (CONNECTIONS) {
			CONNECTIONS.remove(connection);
		}
	}

	/** The number of open connections. */
	public static int count() {
		synchronized (CONNECTIONS) {
			return CONNECTIONS.size();
		}
	}
}
