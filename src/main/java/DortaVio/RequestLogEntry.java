package DortaVio;

import java.util.Vector;

/**
 * A row of named values kept in a {@link ParameterSet}: the item the script engine and the system
 * tables hand around as a {@link PropertyBag}. Reading and setting the row reads and sets its parameter set.
 */
public class RequestLogEntry extends PropertyBag {
	private final ParameterSet parameters;
	private boolean active;
	private boolean ignoreCase = true;

	public RequestLogEntry(ParameterSet parameters) {
		this(parameters, false);
	}

	public RequestLogEntry(ParameterSet parameters, boolean active) {
		this.parameters = parameters == null ? new ParameterSet() : parameters;
		this.active = active;
	}

	/** The parameter set that holds the values. */
	public ParameterSet getParameters() {
		return parameters;
	}

	/** True when the row is a live row of a result (not a template). */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Names are matched without case (the default); the parameter set always matches them so. */
	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	@Override
	public void set(String name, String value) {
		parameters.set(name, value);
	}

	@Override
	public void add(String name, String value) {
		parameters.add(name, value);
	}

	@Override
	public void setValueAt(String name, String value, int index) {
		java.util.List<String> values = new java.util.ArrayList<String>(java.util.Arrays.asList(parameters.getValues(name)));
		while (values.size() <= index) {
			values.add(null);
		}
		values.set(index, value);
		parameters.set(name, values.get(0));
		for (int i = 1; i < values.size(); i++) {
			parameters.add(name, values.get(i));
		}
	}

	@Override
	public String valueAt(String name, int index) {
		return parameters.getValueAt(name, index);
	}

	@Override
	public int valueCount(String name) {
		return parameters.getCount(name);
	}

	@Override
	public boolean contains(String name) {
		return parameters.contains(name);
	}

	@Override
	public String[] keys() {
		return keys(null);
	}

	@Override
	public String[] keys(String pattern) {
		Vector<String> names = parameters.findKeys(pattern);
		return names.toArray(new String[names.size()]);
	}

	@Override
	public Vector keyNames() {
		return parameters.findKeys(null);
	}

	@Override
	public void clear(String pattern) {
		parameters.remove(pattern == null ? "*" : pattern);
	}
}
