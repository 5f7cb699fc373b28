package DortaVio;

/**
 * A filter a query runs under in addition to its own WHERE clause.
 */
public interface FilterSpec {

	/** The condition, in the engine's SQL. */
	String getCondition();
}
