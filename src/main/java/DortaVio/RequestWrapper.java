package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The context of one operation or script run: the input item, the output item being built,
 * and where the pushed items go (a target {@link Operation}, or the sinks of the run).
 */
public class RequestWrapper implements ScriptInstance
{
	private final ServiceContext service;
	private ParameterSet input;
	private ParameterSet output = new ParameterSet("_out");
	private PropertyBag pending;
	private final Operation target;
	private int level;
	private RequestContext request;

	public RequestWrapper(ServiceContext service, ParameterSet input, Operation target)
	{
		this.service = service;
		this.input = input == null ? service.getParameters() : input;
		this.target = target;
	}

	/** The context of a request: its input item, its items pushed to the sinks of its run. */
	public RequestWrapper(RequestContext request)
	{
		this(request.getServiceContext(), null, null);
		this.request = request;
	}

	/** The request this context runs for (a request of the run when it was made from a run). */
	public RequestContext getRequestContext()
	{
		if (request == null)
			request = new RequestContext(service);
		return request;
	}

	@Override
	public ServiceContext getServiceContext()
	{
		return service;
	}

	@Override
	public ServiceContext getSession()
	{
		return service;
	}

	// ---------------------------------------------------------------- running

	@Override
	public void runScript(String path) throws SqlException
	{
		ScriptFile script = new ScriptFile(path);
		script.parse();
		script.run(service);
	}

	@Override
	public void runCommand(Command command) throws SqlException
	{
		service.runCommand(command, input, target);
	}

	@Override
	public void processSource(Command source) throws SqlException
	{
		runCommand(source);
	}

	@Override
	public PropertyBag getInputRow() throws SqlException
	{
		return input.toPropertyBag();
	}

	@Override
	public PropertyBag[] execute(Command command, PropertyBag input) throws SqlException
	{
		final List<PropertyBag> rows = new ArrayList<PropertyBag>();
		execute(command, input, new Operation()
		{
			@Override
			public void handleRow(PropertyBag row)
			{
				rows.add(row);
			}
		});
		return rows.toArray(new PropertyBag[rows.size()]);
	}

	/** Runs an operation; its items go to the target, or (null target) to the output of this context. */
	@Override
	public void execute(Command command, PropertyBag input, Operation target) throws SqlException
	{
		service.runCommand(command, ParameterSet.fromPropertyBag(ServiceContext.INPUT_ITEM, input), target != null ? target : this.target);
	}

	@Override
	public void run(Command command, PropertyBag input, Operation target) throws SqlException
	{
		execute(command, input, target);
	}

	@Override
	public PropertyBag[] fetch(Command command, PropertyBag input) throws SqlException
	{
		return execute(command, input);
	}

	@Override
	public PropertyBag[] queryTable(Command command, PropertyBag input) throws SqlException
	{
		return execute(command, input);
	}

	@Override
	public void runOperation(String opName, PropertyBag input, Operation target, Object reserved) throws SqlException
	{
		ParameterSet opInput = ParameterSet.fromPropertyBag(ServiceContext.INPUT_ITEM, input);
		String name = opName;
		int q = opName.indexOf('?');
		if (q >= 0)
		{
			name = opName.substring(0, q);
			for (String pair : opName.substring(q + 1).split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					opInput.set(pair.substring(0, eq), pair.substring(eq + 1));
				else if (pair.length() > 0)
					opInput.set(pair, "");
			}
		}
		service.executeCommand(name, opInput, target);
	}

	// ---------------------------------------------------------------- objects

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAttribute(String name)
	{
		Object value = service.lookupObject(name);
		if (value == null)
			value = input.getValue(name);
		return (T)value;
	}

	@Override
	public void setAttribute(String name, Object value)
	{
		service.put(name, value);
	}

	@Override
	public Object getObject(String name)
	{
		return service.lookupObject(name);
	}

	@Override
	public void setObject(String name, Object value)
	{
		service.put(name, value);
	}

	@Override
	public Object lookup(String name)
	{
		return service.lookupObject(name);
	}

	@Override
	public Object getContextValue(String name)
	{
		return service.lookupObject(name);
	}

	@Override
	public <T> T getValue(String name)
	{
		return getAttribute(name);
	}

	@Override
	public void put(String name, Object value)
	{
		if (value == null || value instanceof String)
			output.set(name, (String)value);
		else
			service.put(name, value);
	}

	// ---------------------------------------------------------------- inputs

	@Override
	public String getInput(String name)
	{
		return input.getValue(name);
	}

	@Override
	public ParameterSet getInputs()
	{
		return input;
	}

	@Override
	public String getProperty(String name)
	{
		return input.getValue(name);
	}

	@Override
	public String getParameter(String name)
	{
		return input.getValue(name);
	}

	@Override
	public int getInputCount(String name)
	{
		return input.countValues(name);
	}

	@Override
	public String getInputAt(String name, int index)
	{
		return input.getValueAt(name, index);
	}

	@Override
	public int getCount(String name)
	{
		return input.countValues(name);
	}

	@Override
	public String getItem(String name, int index)
	{
		return input.getValueAt(name, index);
	}

	@Override
	public String getString(String name)
	{
		String value = output.getValue(name);
		return value != null ? value : input.getValue(name);
	}

	@Override
	public PropertyBag getProperties() throws SqlException
	{
		return input.toPropertyBag();
	}

	@Override
	public PropertyBag getOptions() throws SqlException
	{
		return input.toPropertyBag();
	}

	@Override
	public PropertyBag getSettings() throws SqlException
	{
		return input.toPropertyBag();
	}

	@Override
	public PropertyBag getConnectionProperties() throws SqlException
	{
		return input.toPropertyBag();
	}

	@Override
	public Hashtable<String, String> getConfig()
	{
		Hashtable<String, String> config = new Hashtable<String, String>();
		for (String name : input.findKeys("*"))
		{
			String value = input.getValue(name);
			if (value != null)
				config.put(name.toLowerCase(), value);
		}
		return config;
	}

	@Override
	public PropertyBag getRow() throws SqlException
	{
		return getOutputRow();
	}

	@Override
	public PropertyBag createPropertyBag()
	{
		// the settings of an operation start from its input (the statement of the query is not a setting)
		PropertyBag bag = PropertyBagFactory.create();
		for (String name : input.getNames("*"))
			if (!"query".equalsIgnoreCase(name))
				bag.set(name, input.getValue(name));
		return bag;
	}

	@Override
	public PropertyBag newPropertyBag()
	{
		return PropertyBagFactory.create();
	}

	@Override
	public PropertyBag createProperties()
	{
		return PropertyBagFactory.create();
	}

	// ---------------------------------------------------------------- output

	@Override
	public void setOutput(String name, String value)
	{
		output.set(name, value);
	}

	@Override
	public void setString(String name, String value)
	{
		output.set(name, value);
	}

	@Override
	public void setValue(String name, String value)
	{
		output.set(name, value);
	}

	@Override
	public void setColumn(String name, String value)
	{
		output.set(name, value);
	}

	@Override
	public void setField(String name, String value)
	{
		output.set(name, value);
	}

	@Override
	public void addOutput(String name, String value)
	{
		output.add(name, value);
	}

	@Override
	public void nextLevel()
	{
		level++;
	}

	@Override
	public int getLevel()
	{
		return level;
	}

	@Override
	public ParameterSet getCurrentItem()
	{
		return output;
	}

	@Override
	public ParameterSet getItemAttributes()
	{
		return output;
	}

	@Override
	public PropertyBag newRow() throws SqlException
	{
		output.clear();
		pending = PropertyBagFactory.create();
		return pending;
	}

	@Override
	public PropertyBag newBag() throws SqlException
	{
		return newRow();
	}

	@Override
	public ResultRow createRow() throws SqlException
	{
		return PropertyBagFactory.create();
	}

	@Override
	public PropertyBag createRecord() throws SqlException
	{
		return PropertyBagFactory.create();
	}

	@Override
	public PropertyBag getOutputRow() throws SqlException
	{
		if (pending == null)
			pending = PropertyBagFactory.create();
		return pending;
	}

	/**
	 * Pushes the current output item: the row handed out by newRow/getOutputRow together with
	 * the attributes set on the context; then starts a new item.
	 */
	@Override
	public void push() throws SqlException
	{
		PropertyBag row = pending != null ? pending : PropertyBagFactory.create();
		for (String name : output.findKeys("*"))
		{
			int count = output.countValues(name);
			for (int i = 0; i < count; i++)
				row.setValueAt(name, output.getValueAt(name, i), i);
		}
		pending = null;
		output.clear();
		if (target != null)
			target.handleRow(row);
		else
			service.emit(row);
	}

	@Override
	public void flush() throws SqlException
	{
		push();
	}

	@Override
	public void commit() throws SqlException
	{
		push();
	}

	@Override
	public void emitRow() throws SqlException
	{
		push();
	}

	@Override
	public void pushRow() throws SqlException
	{
		push();
	}

	@Override
	public void addRow() throws SqlException
	{
		push();
	}

	@Override
	public void endRow() throws SqlException
	{
		push();
	}

	@Override
	public void flushOutput() throws SqlException
	{
		push();
	}

	@Override
	public void emit() throws SqlException
	{
		push();
	}

	@Override
	public void pushItem() throws SqlException
	{
		push();
	}

	@Override
	public void flushRow() throws SqlException
	{
		push();
	}

	@Override
	public void commitBag() throws SqlException
	{
		push();
	}

	@Override
	public void release()
	{
		output.clear();
		pending = null;
	}
}
