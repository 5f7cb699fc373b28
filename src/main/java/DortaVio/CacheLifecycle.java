package DortaVio;

/**
 * A metadata cache that is connected to its store before use and disconnected after.
 */
public interface CacheLifecycle {

	void connect() throws Exception;

	void disconnect() throws Exception;
}
