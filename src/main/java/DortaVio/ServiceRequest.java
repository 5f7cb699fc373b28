package DortaVio;

/**
 * What a session ({@link RsbSession}) is asked to run: the script of the request.
 */
public class ServiceRequest
{
	private final String scriptPath;

	/** @param scriptPath the path of the script the request runs, or null when it runs none */
	public ServiceRequest(String scriptPath)
	{
		this.scriptPath = scriptPath;
	}

	/** The path of the script the request runs, or null. */
	public String getScriptPath()
	{
		return scriptPath;
	}
}
