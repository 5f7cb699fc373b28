package DortaVio;

import java.io.File;
import java.io.OutputStream;

/**
 * A request of the script engine: the run of the engine it belongs to, and the scripts it can
 * reach (the scripts beside the script being run).
 */
public class RequestContext
{
	/** The name of the item that holds what the request carries besides its parameters (<code>data:*</code>). */
	public static final String DATA_ITEM = "_data";
	/** The mode of a request that no web request is around (the engine runs embedded). */
	public static final int MODE_EMBEDDED = 8;

	private final ServiceContext service;
	/** The settings the session hands to the request. */
	public final RequestSettings settings = new RequestSettings();
	private RsbSession session;
	private ServiceRequest request;
	private OutputStream errorStream;
	private int mode;

	public RequestContext(ServiceContext service)
	{
		this.service = service;
	}

	/**
	 * A request of a session: a new run of the engine that writes its output to <code>output</code>,
	 * its errors to <code>errors</code>, and hands the items it pushes to the listener.
	 * @param session the session
	 * @param request what to run (the script of the request), or null
	 * @param output the output stream of the run, or null
	 * @param errors the error stream of the run, or null
	 * @param listener receives the pushed items, or null
	 * @param mode the mode of the request; {@link #MODE_EMBEDDED} when no web request is around it
	 */
	public RequestContext(RsbSession session, ServiceRequest request, OutputStream output, OutputStream errors, final ExecutionListener listener, int mode)
	{
		this.service = new ServiceContext(null);
		this.session = session;
		this.request = request;
		this.errorStream = errors;
		this.mode = mode;
		service.output = output;
		service.options.embedded = mode == MODE_EMBEDDED;
		service.options.quiet = output == null;
		if (listener != null)
		{
			service.addSink(new Operation()
			{
				@Override
				public void handleRow(PropertyBag row) throws SqlException
				{
					listener.onItem(row);
				}
			});
		}
		if (request != null && !StringUtils.isNullOrEmpty(request.getScriptPath()))
			service.pushSource(new ScriptFile(request.getScriptPath()));
	}

	/** The session of the request, or null for a request made of a run. */
	public RsbSession getSession()
	{
		return session;
	}

	/** What the request runs, or null. */
	public ServiceRequest getRequest()
	{
		return request;
	}

	/** The stream the errors of the run go to, or null. */
	public OutputStream getErrorStream()
	{
		return errorStream;
	}

	/** The mode the session gave the request. */
	public int getMode()
	{
		return mode;
	}

	/** The input item of the request. */
	public ParameterSet getParameters()
	{
		return service.getParameters();
	}

	/** An item of the request, created when it does not exist. */
	public ParameterSet getItem(String name)
	{
		return service.ensureParameterSet(name);
	}

	/** An item of the request, or null when there is none of that name. */
	public ParameterSet getParameterSet(String name)
	{
		return service.getParameterSet(name);
	}

	/** The item of what the request carries besides its parameters (data:httpmethod, data:useragent...). */
	public ParameterSet getDataItem()
	{
		return service.ensureParameterSet(DATA_ITEM);
	}

	/**
	 * Applies the input of the request to the run: the values of the data item join the input
	 * item (where the input does not set them), and the run flags among the inputs (names
	 * starting with '@': <code>@info</code>, <code>@x-http-method</code>, the output format...)
	 * become the flags of the run.
	 */
	public void applyInput()
	{
		ParameterSet input = getParameters();
		input.copyFrom(service.getParameterSet(DATA_ITEM), false);
		for (String name : input.findKeys("@*"))
		{
			String value = input.getValue(name);
			service.setConfig(name, value == null ? "" : value);
		}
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
