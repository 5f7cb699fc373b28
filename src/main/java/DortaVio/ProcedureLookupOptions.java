package DortaVio;

/**
 * How stored procedures are looked up.
 */
public class ProcedureLookupOptions {
	/** Look the names up as they are, not as patterns. */
	public boolean exactMatch = false;

	/** Look in every schema when none is given. */
	public boolean expandSchemas = false;

	/** Include the hidden procedures. */
	public boolean includeHidden = false;

	/** Sort the procedures by name. */
	public boolean sort = true;
}
