package DortaVio;

/**
 * How the metadata and query chain of a connection is built: the standard chain, the chain
 * with the engine's enhanced SQL, or the chain that traces every request.
 */
public enum RunMode {
	STANDARD,
	ENHANCED,
	TRACE
}
