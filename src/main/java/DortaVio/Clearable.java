package DortaVio;

/**
 * A value kept in a connection's state that is cleared, not dropped, when the state is reset.
 */
public interface Clearable {

	void clear() throws Exception;
}
