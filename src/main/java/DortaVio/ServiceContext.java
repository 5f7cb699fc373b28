package DortaVio;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

/**
 * The state of one run of the script engine: the items of the script (the input item
 * <code>_input</code>, the default item and the items the script names), the objects the
 * caller hands in (connection, query, logger...), the run flags (<code>@info</code>,
 * <code>@x-http-method</code>...), the sinks that receive the pushed items, and the stack of
 * the elements being run (for error locations).
 */
public class ServiceContext
{
	/** The name of the input item. */
	public static final String INPUT_ITEM = "_input";
	/** The name of the default item of a script. */
	public static final String DEFAULT_ITEM = "_";

	/** Run options. */
	public static class RunOptions
	{
		/** The engine runs inside the driver (no HTTP request around it). */
		public boolean embedded;
		/** Nothing is written to an output stream. */
		public boolean quiet;
	}

	/** What the run records while it runs: the scripts entered and the output format chosen. */
	public static class RunState
	{
		/** The {@link ScopeEntry} of each <code>rsb:script</code> being run, innermost on top. */
		public final Stack<ScopeEntry> scopes = new Stack<ScopeEntry>();
		/** The name of the formatter that writes the output, or null for the default. */
		public String formatter;
		/** The option of the formatter (the operation it writes for), or null. */
		public String formatterOption;
	}

	public final RunOptions options = new RunOptions();
	private final RunState state = new RunState();
	public OutputStream output;
	/**
	 * Text the run answers with in place of its formatted items (set to "" for an empty answer),
	 * or null when the items are formatted.
	 */
	public String outputText;

	private RsbExecutionEngine engine;
	private final Hashtable<String, Object> objects = new Hashtable<String, Object>();
	private final Hashtable<String, String> config = new Hashtable<String, String>();
	private final LinkedHashMap<String, ParameterSet> items = new LinkedHashMap<String, ParameterSet>();
	private ParameterSet currentSet;
	private final List<Object> sinks = new ArrayList<Object>();
	private final Stack<Object> elements = new Stack<Object>();
	private SqlException lastError;
	private int location;
	private ScriptFile source;
	private int pushed;

	public ServiceContext(RsbExecutionEngine engine)
	{
		this.engine = engine;
		items.put(INPUT_ITEM, new ParameterSet(INPUT_ITEM));
		currentSet = new ParameterSet(DEFAULT_ITEM);
		items.put(DEFAULT_ITEM, currentSet);
	}

	public RsbExecutionEngine getEngine()
	{
		return engine;
	}

	/** The state of the run. */
	public RunState getState()
	{
		return state;
	}

	// ---------------------------------------------------------------- objects

	/** Stores an object of the run (a null value removes it). */
	public void put(String name, Object value)
	{
		if (value == null)
			objects.remove(name.toLowerCase());
		else
			objects.put(name.toLowerCase(), value);
	}

	public Object lookupObject(String name)
	{
		return name == null ? null : objects.get(name.toLowerCase());
	}

	public Object getObject(String name)
	{
		return lookupObject(name);
	}

	/** Installs what the driver hands to the run. */
	public void installPlugins(EnginePlugin[] plugins) throws SqlException
	{
		for (EnginePlugin plugin : plugins)
			plugin.install(this);
	}

	// ---------------------------------------------------------------- flags

	public void setConfig(String name, String value)
	{
		if (value == null)
			config.remove(name.toLowerCase());
		else
			config.put(name.toLowerCase(), value);
	}

	public String getConfig(String name)
	{
		return config.get(name.toLowerCase());
	}

	/** The settings of the hosting server: the path of its profile file (flag <code>@profile</code>). */
	public static class HostConfig
	{
		public String settings;
	}

	/** The settings of the hosting server, as its flags give them. */
	public HostConfig getConfig()
	{
		HostConfig host = new HostConfig();
		host.settings = getConfig("@profile");
		return host;
	}

	/** Whether the run only describes the script (flag <code>@info</code>). */
	public boolean isInfoRequest()
	{
		return StringUtils.toBoolean(getConfig("@info"), false);
	}

	/** The method of the run (flag <code>@x-http-method</code>), GET by default. */
	public String getMethod()
	{
		String method = getConfig("@x-http-method");
		return StringUtils.isNullOrEmpty(method) ? "GET" : method.toUpperCase();
	}

	// ---------------------------------------------------------------- items

	/** The input item of the run. */
	public ParameterSet getParameters()
	{
		return items.get(INPUT_ITEM);
	}

	/** An item by name, or null when the script has no item of that name. */
	public ParameterSet getParameterSet(String name)
	{
		if (StringUtils.isNullOrEmpty(name))
			return currentSet;
		return items.get(name.toLowerCase());
	}

	public ParameterSet findParameterSet(String name)
	{
		return getParameterSet(name);
	}

	/** An item by name, created when it does not exist. */
	public ParameterSet ensureParameterSet(String name)
	{
		if (StringUtils.isNullOrEmpty(name))
			return currentSet;
		ParameterSet item = items.get(name.toLowerCase());
		if (item == null)
		{
			item = new ParameterSet(name);
			items.put(name.toLowerCase(), item);
		}
		return item;
	}

	/** Replaces an item by a new, empty one. */
	public ParameterSet newParameterSet(String name)
	{
		ParameterSet item = new ParameterSet(name);
		items.put(name.toLowerCase(), item);
		return item;
	}

	/** Stores an item under its name. */
	public void setParameterSet(String name, ParameterSet item)
	{
		item.setName(name);
		items.put(name.toLowerCase(), item);
	}

	public void removeParameterSet(String name)
	{
		items.remove(name.toLowerCase());
	}

	/** The default item: the one rsb:set and rsb:push use when no item is named. */
	public ParameterSet getCurrentSet()
	{
		return currentSet;
	}

	public void setCurrentSet(ParameterSet item)
	{
		currentSet = item;
	}

	// ---------------------------------------------------------------- output

	/** Adds a receiver of the pushed items: an {@link Operation} or a {@link List}. */
	public void addSink(Object sink)
	{
		sinks.add(sink);
	}

	public void removeSink(Object sink)
	{
		sinks.remove(sink);
	}

	/** Delivers an item to the sinks. */
	@SuppressWarnings("unchecked")
	public void emit(PropertyBag row) throws SqlException
	{
		pushed++;
		for (Object sink : sinks)
		{
			if (sink instanceof Operation)
				((Operation)sink).handleRow(row);
			else if (sink instanceof List)
				((List<Object>)sink).add(row);
		}
	}

	/** Delivers an item of the script to the sinks. */
	public void pushItem(ParameterSet item) throws SqlException
	{
		emit(item.toPropertyBag());
	}

	/** The number of items delivered so far. */
	public int getPushedCount()
	{
		return pushed;
	}

	// ---------------------------------------------------------------- operations

	/** Finds an operation by name, as the engine's operation set knows it. */
	public Command resolveCommand(String opName) throws SqlException
	{
		OperationSet operations = engine == null ? KnownOperations.create() : engine.getOperations();
		Command command = operations.create(opName);
		if (command == null)
			throw new SqlException("rsb:UnknownOperation", "Unknown operation: " + opName + ".");
		return command;
	}

	/**
	 * Runs an operation with an input item; its pushed items go to the target
	 * (or to the sinks of the run when the target is null).
	 */
	public void runCommand(Command command, ParameterSet input, Operation target) throws SqlException
	{
		RequestWrapper context = new RequestWrapper(this, input, target);
		command.execute(context);
	}

	/** Runs an operation named in a script. */
	public void executeCommand(String opName, ParameterSet input, Operation target) throws SqlException
	{
		runCommand(resolveCommand(opName), input, target);
	}

	// ---------------------------------------------------------------- element stack

	public void enter(Object element)
	{
		elements.push(element);
	}

	public void exit(Object element)
	{
		if (!elements.isEmpty() && elements.peek() == element)
			elements.pop();
	}

	public void leave(Object element)
	{
		exit(element);
	}

	public void pushElement(Object element)
	{
		enter(element);
	}

	public void popElement(Object element)
	{
		exit(element);
	}

	/** Records the error an element raised. */
	public void fail(Object element, SqlException error)
	{
		lastError = error;
	}

	public void recordError(Object element, SqlException error)
	{
		fail(element, error);
	}

	public SqlException getLastError()
	{
		return lastError;
	}

	public Object getCurrentElement()
	{
		return elements.isEmpty() ? null : elements.peek();
	}

	public void setLocation(int line)
	{
		location = line;
	}

	public void setPosition(int position)
	{
		location = position;
	}

	public int getLocation()
	{
		return location;
	}

	public void pushSource(ScriptFile script)
	{
		source = script;
	}

	public ScriptFile getSource()
	{
		return source;
	}

	// ---------------------------------------------------------------- services (OData) and output writers

	/** The name of the item that holds the request a nested run serves (see {@link #execute(String, ParameterSet, OperationHandler, ParameterSet, ParameterSet)}). */
	public static final String REQUEST_ITEM = "_request";

	/** What the request of the run asks of its output: the output format and the query string. */
	public static class RequestInfo
	{
		/** The output format (csv, tsv, json...), or null while it is not known. */
		public String format;
		/** The parameters of the request as <code>name=value</code> pairs separated by tabs, or null while not known. */
		public String queryString;
	}

	/** What the request of the run asks of its output. */
	public final RequestInfo request = new RequestInfo();

	/**
	 * The options of the output of the run (<code>FormatAsEntry</code>...), by name; see
	 * {@link EnumerationUtils#setOption}.
	 */
	public final Hashtable<String, String> properties = new Hashtable<String, String>();

	/** A new, empty item that is not among the items of the run (an item of the caller's own). */
	public ParameterSet newParameterSet()
	{
		return new ParameterSet();
	}

	/** The document the run writes: its properties are the attributes of the item <code>_meta</code>. */
	public Document getDocument()
	{
		return new Document(ensureParameterSet(Document.META_ITEM));
	}

	/** The headers of the HTTP response stored as an object of the run (<code>_httpheaders</code>), or null. */
	public HttpHeaderSet getAttribute(String name)
	{
		Object value = lookupObject(name);
		return value instanceof HttpHeaderSet ? (HttpHeaderSet)value : null;
	}

	/**
	 * The file of a script: the path as it is when it names a file, else the path taken relative
	 * to the directory of the script being run; null when there is no such file.
	 */
	public File findScript(String path)
	{
		if (StringUtils.isNullOrEmpty(path))
			return null;
		File file = new File(path);
		if (!file.isAbsolute() && source != null && source.directory != null)
		{
			File beside = new File(source.directory, path);
			if (beside.isFile())
				return beside;
		}
		return file.isFile() ? file : null;
	}

	/**
	 * Runs a script file in a nested run (see {@link #executeCommand(Command, ParameterSet, OperationHandler, ParameterSet, ParameterSet)}).
	 * @param script the path of the script (relative to the directory of the script being run)
	 */
	public void execute(String script, ParameterSet input, OperationHandler handler, ParameterSet output, ParameterSet request) throws SqlException
	{
		File file = findScript(script);
		if (file == null)
			throw new SqlException("rsb:ScriptNotFound", "The script " + script + " was not found.");
		ScriptFile scriptFile = new ScriptFile(file.getPath());
		scriptFile.parse();
		ServiceContext run = nestedRun(input, handler, request);
		scriptFile.run(run);
		finishRun(run, output);
	}

	/**
	 * Runs an operation in a nested run: the run shares the objects, flags, output stream and output
	 * formatter of this one; its input is the input item (names starting with '@' are also its
	 * flags); the request item is its item <code>_request</code>, and the method the request names
	 * (<code>data:httpmethod</code>) is its method when this run names none.
	 * @param command the operation
	 * @param input the input item, or null for none
	 * @param handler receives the pushed items; null sends them to the receivers of this run
	 * @param output receives the attributes of the default item of the run when it ends, or null
	 * @param request the request the run serves, or null
	 */
	public void executeCommand(Command command, ParameterSet input, OperationHandler handler, ParameterSet output, ParameterSet request) throws SqlException
	{
		ServiceContext run = nestedRun(input, handler, request);
		command.execute(new RequestWrapper(run, run.getParameters(), null));
		finishRun(run, output);
	}

	private ServiceContext nestedRun(ParameterSet input, final OperationHandler handler, ParameterSet request)
	{
		ServiceContext run = new ServiceContext(engine);
		run.objects.putAll(objects);
		run.config.putAll(config);
		run.properties.putAll(properties);
		run.output = output;
		run.options.embedded = options.embedded;
		run.options.quiet = options.quiet;
		run.state.formatter = state.formatter;
		run.state.formatterOption = state.formatterOption;
		run.request.format = this.request.format;
		run.request.queryString = this.request.queryString;
		run.source = source;
		ParameterSet runInput = run.getParameters();
		if (input != null)
		{
			runInput.copyFrom(input, true);
			for (String name : input.findKeys("@*"))
			{
				String value = input.getValue(name);
				run.setConfig(name, value == null ? "" : value);
			}
		}
		if (request != null)
		{
			ParameterSet requestItem = new ParameterSet(REQUEST_ITEM);
			requestItem.copyFrom(request, true);
			run.setParameterSet(REQUEST_ITEM, requestItem);
			String method = request.getValue("data:httpmethod");
			if (!StringUtils.isNullOrEmpty(method) && run.getConfig("@x-http-method") == null)
				run.setConfig("@x-http-method", method.toUpperCase());
		}
		run.addSink(new Operation()
		{
			@Override
			public void handleRow(PropertyBag row) throws SqlException
			{
				if (handler != null)
					handler.onItem(row);
				else
					emit(row);
			}
		});
		return run;
	}

	private static void finishRun(ServiceContext run, ParameterSet output)
	{
		if (output != null)
			output.copyFrom(run.getCurrentSet(), true);
	}
}
