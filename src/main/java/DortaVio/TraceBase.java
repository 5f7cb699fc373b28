package DortaVio;

/**
 * The base of the listeners of a trace: it reports errors.
 */
public interface TraceBase {

	/** Reports an error met while tracing. */
	default void reportError(String message) {
	}
}
