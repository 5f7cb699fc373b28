package DortaVio;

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
}
