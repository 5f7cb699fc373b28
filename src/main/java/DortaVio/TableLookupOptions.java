package DortaVio;

/**
 * How the indexes (and other per-table metadata) of tables are looked up.
 */
public class TableLookupOptions {
	/** Look the names up as they are, not as patterns. */
	public boolean exactMatch = false;

	/** Look in every table when none is given. */
	public boolean expandTables = false;

	/** Include the hidden entries. */
	public boolean includeHidden = false;

	/** Sort the entries. */
	public boolean sort = true;
}
