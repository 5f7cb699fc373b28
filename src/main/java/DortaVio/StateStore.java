package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The state kept for a connection between the pages of a query (continuation ranges, session
 * tokens, executors of the pages, attributes). Values that hold resources are released when
 * they are replaced, removed or when the store is cleared.
 */
public class StateStore extends StateHolder {
	private final Hashtable<String, Object> values = new Hashtable<String, Object>();
	private final LogWriter logger;

	public StateStore(LogWriter logger) {
		this.logger = logger;
	}

	/** The value kept under the key, or null. */
	public Object get(String key) {
		return values.get(key);
	}

	/** Keeps the value under the key; a previous value is released. A null value removes the key. */
	public void put(String key, Object value) {
		Object old = value == null ? values.remove(key) : values.put(key, value);
		if (old != null && old != value) {
			release(key, old);
		}
	}

	/** Removes and releases the value kept under the key. */
	public void remove(String key) {
		Object old = values.remove(key);
		if (old != null) {
			release(key, old);
		}
	}

	/** Whether a value is kept under the key. */
	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	/** Releases and removes every value. */
	public void clear() {
		List<String> keys = new ArrayList<String>(values.keySet());
		for (String key : keys) {
			remove(key);
		}
	}

	private void release(String key, Object value) {
		try {
			if (value instanceof StatePayload) {
				((StatePayload) value).release();
			} else if (value instanceof Clearable) {
				((Clearable) value).clear();
			} else if (value instanceof Resettable) {
				((Resettable) value).reset();
			} else if (value instanceof Disposable) {
				((Disposable) value).close();
			}
		} catch (Exception e) {
			if (logger != null) {
				logger.log(3, "STATE", "Could not release the state [" + key + "]: " + e.getMessage());
			}
		}
	}
}
