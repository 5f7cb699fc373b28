package DortaVio;

/**
 * What a planned query selects from its data source: the parts the engine
 * must evaluate over the rows it reads.
 */
public interface ColumnSelection {

	/** The clause of the query that is evaluated by the engine (None when the source runs it all). */
	ClauseType getClauseType();
}
