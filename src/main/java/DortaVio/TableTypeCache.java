package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The cached tables of one table type of a schema: the tables by name and how complete they are.
 */
class TableTypeCache extends Hashtable<String, Object> {
	/** The table type. */
	public final String type;

	/** How much of the tables of the type the cache holds. */
	public CacheCompleteness state = CacheCompleteness.Empty;

	public TableTypeCache(String type) {
		this.type = type;
	}

	/**
	 * The cached tables of a name (all of them for null), or null when the cache does not hold the
	 * answer (the list is not complete).
	 */
	public synchronized List<Object> find(String name) {
		List<Object> results = new ArrayList<Object>();
		if (name == null) {
			results.addAll(values());
		} else {
			Object entry = get(MetadataCache4.normalizeName(name));
			if (entry == null) {
				entry = get(name);
			}
			if (entry != null) {
				results.add(entry);
			}
		}
		if (state != CacheCompleteness.Full && (name == null || results.isEmpty())) {
			return null;
		}
		return results;
	}

	/** Forgets the table of a name (the cache is then partial), or all the tables for null. */
	public synchronized void clear(String name) {
		if (name == null) {
			clear();
			state = CacheCompleteness.Empty;
		} else {
			remove(MetadataCache4.normalizeName(name));
			if (state == CacheCompleteness.Full) {
				state = CacheCompleteness.Partial;
			}
		}
	}
}
