package DortaVio;

/**
 * A stage of the data access chain that has work to finish when its connection shuts down.
 */
public interface ShutdownAware {

	void shutdown() throws Exception;
}
