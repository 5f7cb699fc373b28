package DortaVio;

/**
 * Told of the rows a replication writes to a cache table.
 */
public interface ChangeHook {
	/**
	 * @param table the cache table
	 * @param inserted rows inserted or updated
	 * @param deleted rows deleted
	 */
	void onChange(TableRef2 table, int inserted, int deleted) throws Exception;
}
