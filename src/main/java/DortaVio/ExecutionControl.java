package DortaVio;

/**
 * Lets a running query be stopped.
 */
public interface ExecutionControl {

	/** True when the query was cancelled. */
	boolean isCancelled();
}
