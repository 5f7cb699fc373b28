package DortaVio;

/**
 * How the columns of tables are looked up.
 */
public class ColumnLookupOptions {
	/** Look the names up as they are, not as patterns. */
	public boolean exactMatch = false;

	/** Look in every schema when none is given. */
	public boolean expandSchemas = false;

	/** Include the hidden columns. */
	public boolean includeHidden = false;

	/** Include the secondary columns. */
	public boolean includeSecondary = false;

	/** Append the columns the API adds (pseudo columns). */
	public boolean appendApiColumns = false;
}
