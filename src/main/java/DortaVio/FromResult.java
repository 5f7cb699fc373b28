package DortaVio;

/**
 * The FROM clause of a parsed SELECT as the CROSS APPLY planner reads it.
 */
public interface FromResult {

	/** The first table-valued function of the CROSS APPLY clause, or null. */
	TableBinding getTableBinding();
}
