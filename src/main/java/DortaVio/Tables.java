package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Small helpers over Hashtable keyed by strings, and waking the threads waiting on a lock.
 */
final class Tables {

	private Tables() {
	}

	/** Puts the value; a null value removes the key. */
	public static void put(Hashtable table, String key, Object value) {
		synchronized (table) {
			if (value == null) {
				table.remove(key);
			}
			else {
				table.put(key, value);
			}
		}
	}

	public static Object get(Hashtable table, String key) {
		if (key == null) {
			return null;
		}
		return table.get(key);
	}

	public static int size(Hashtable table) {
		return table.size();
	}

	/** A cursor over a copy of the keys, so that the table may change while it is walked. */
	public static Cursor keys(Hashtable table) {
		final Object[] keys;
		synchronized (table) {
			keys = new Object[table.size()];
			int i = 0;
			for (Enumeration e = table.keys(); e.hasMoreElements();) {
				keys[i++] = e.nextElement();
			}
		}
		return new Cursor() {
			private int pos = 0;

			public boolean hasNext() {
				return pos < keys.length;
			}

			public Object next() {
				return keys[pos++];
			}
		};
	}

	public static void signalAll(Object lock) {
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
