package DortaVio;

/**
 * A table of a query that another data source serves: the planner reads it
 * through that source rather than through the source of the query.
 */
public interface RemoteTable {

	/** The table. */
	TableRef2 getTable();
}
