package DortaVio;

/**
 * How much of a statement the data source runs.
 */
public interface ClauseResult {

	ClauseStatus getStatus();
}
