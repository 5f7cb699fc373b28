package DortaVio;

/**
 * A provider's handler of its options (ProviderOptionsExtensionClass): it gives the value of an option
 * in place of the provider's settings.
 */
public interface ProviderOptionsHandler {

	/** Prepares the handler once the connection is set. */
	void initialize() throws Exception;

	/** The value of an option, or null when the handler does not set it. */
	Object getOptionValue(ConnectionProperty option);
}
