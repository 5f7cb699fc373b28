package DortaVio;

/**
 * The result of a compiled query.
 */
public interface QueryObject {

	/** True when the query returned at least one row. */
	boolean hasRows() throws Exception;
}
