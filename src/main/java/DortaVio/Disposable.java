package DortaVio;

/**
 * A value kept in a connection's state that holds resources, closed when the state is reset.
 */
public interface Disposable {

	void close() throws Exception;
}
