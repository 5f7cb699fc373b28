package DortaVio;

/**
 * What a lookup of the indexes of a table asks for.
 */
public class IndexQueryOptions {
	/** Only the unique indexes. */
	public boolean uniqueOnly = false;
	/** Statistics may be approximate. */
	public boolean approximate = false;
	/** Include the primary keys as indexes. */
	public boolean includePrimaryKeys = true;
	/** Give a row for each column of an index. */
	public boolean includeColumns = true;
}
