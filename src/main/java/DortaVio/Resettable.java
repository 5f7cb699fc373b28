package DortaVio;

/**
 * A state value that can be brought back to its initial value.
 */
public interface Resettable {
	void reset() throws Exception;
}
