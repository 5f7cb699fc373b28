package DortaVio;

import java.util.Hashtable;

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
