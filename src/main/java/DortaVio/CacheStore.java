package DortaVio;

/**
 * Where the metadata cache keeps what it read of the tables.
 */
public interface CacheStore {

	/** Drops what is kept of a table. */
	void invalidate(String tableName) throws Exception;
}
