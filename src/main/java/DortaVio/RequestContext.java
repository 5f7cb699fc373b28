package DortaVio;

import java.io.File;

/**
 * A request of the script engine: the run of the engine it belongs to, and the scripts it can
 * reach (the scripts beside the script being run).
 */
public class RequestContext
{
	private final ServiceContext service;

	public RequestContext(ServiceContext service)
	{
		this.service = service;
	}

	public ServiceContext getServiceContext()
	{
		return service;
	}

	/** The directory of the script being run, or null when the run has no script file. */
	public String getScriptDirectory()
	{
		ScriptFile source = service.getSource();
		return source == null ? null : source.directory;
	}

	/**
	 * Reads and parses the script of a resource: <code>key</code> is the resource name with its
	 * prefix and local part joined by a dot (<code>ns.name</code>), found as <code>ns.name.rsb</code>
	 * or <code>ns.name.rsd</code> beside the script being run.
	 */
	public ScriptSource findScript(String key) throws SqlException
	{
		File file = EnumerationUtils.locateResource(this, getScriptDirectory(), key);
		ScriptFile script = new ScriptFile(file.getPath());
		script.parse();
		if (script.getOutput() == null)
			throw new SqlException("rsb:ScriptNotFound", "The script " + file.getPath() + " has no rsb:script element.");
		return script;
	}
}
