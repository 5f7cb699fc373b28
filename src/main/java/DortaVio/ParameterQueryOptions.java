package DortaVio;

/**
 * What a lookup of the parameters of a stored procedure asks for.
 */
public class ParameterQueryOptions {
	public boolean includeInput = true;
	public boolean includeOutput = true;
	public boolean includeReturnValue = true;
	/** Include the details of the parameters (their extra information). */
	public boolean includeDetails = false;
}
