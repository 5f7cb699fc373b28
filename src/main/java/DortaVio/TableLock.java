package DortaVio;

import java.util.HashMap;
import java.util.Map;

/**
 * A lock on a cache table by its full name, held by one replication at a time in the process.
 */
public class TableLock {
	private static final Map<String, TableLock> HELD = new HashMap<String, TableLock>();

	private final String name;
	private final int mode;
	private final Thread owner;
	private int timeout;
	private boolean released;

	private TableLock(String name, int mode) {
		this.name = name;
		this.mode = mode;
		this.owner = Thread.currentThread();
	}

	/**
	 * Takes the lock of a table.
	 * @param name full name of the table
	 * @param mode 0 exclusive
	 * @return the lock
	 * @throws TableLockedException when another thread holds it
	 */
	public static TableLock create(String name, int mode) throws TableLockedException {
		String key = name.toUpperCase();
		synchronized (HELD) {
			TableLock held = HELD.get(key);
			if (held != null && held.owner != Thread.currentThread()) {
				throw new TableLockedException("TableLocked", "The table " + name + " is locked.");
			}
			TableLock lock = new TableLock(name, mode);
			if (held == null) {
				HELD.put(key, lock);
			}
			return lock;
		}
	}

	/** How long, in milliseconds, a replication waits for the table before it gives up. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getName() {
		return name;
	}

	public int getMode() {
		return mode;
	}

	public void release() {
		synchronized (HELD) {
			if (!released && HELD.get(name.toUpperCase()) == this) {
				HELD.remove(name.toUpperCase());
			}
			released = true;
		}
	}
}
