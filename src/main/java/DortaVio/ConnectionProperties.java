package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The settings of a cache or replication database connection: properties by lower-case name
 * (from a table of properties or a "name=value;..." connection string), with the log and the
 * lifetime of the engine connection they were made for.
 */
public class ConnectionProperties implements DbConnection {
	private final Hashtable<String, String> properties = new Hashtable<String, String>();
	private final DbConnection context;
	private ValueConverter valueConverter;

	public ConnectionProperties(Hashtable props, DbConnection context) {
		this.context = context;
		if (props != null) {
			for (Enumeration e = props.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				Object value = props.get(key);
				if (key != null && value != null) {
					properties.put(key.toString().toLowerCase(), value.toString());
				}
			}
		}
	}

	/** Reads a connection string: name=value pairs separated by semicolons, values optionally quoted. */
	public ConnectionProperties(String connectionString) {
		this.context = null;
		if (connectionString == null) {
			return;
		}
		for (String pair : StringUtils.split(connectionString, true, ';')) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = pair.substring(0, eq).trim().toLowerCase();
			String value = pair.substring(eq + 1).trim();
			if (value.length() >= 2 && (value.charAt(0) == '"' || value.charAt(0) == '\'')
					&& value.charAt(value.length() - 1) == value.charAt(0)) {
				value = value.substring(1, value.length() - 1);
			}
			properties.put(name, value);
		}
	}

	@Override
	public String getProperty(String name) {
		return name == null ? null : properties.get(name.toLowerCase());
	}

	/** See {@link #getProperty(String)}. */
	public String get(String name) {
		return getProperty(name);
	}

	@Override
	public void setProperty(String name, String value) {
		if (value == null) {
			properties.remove(name.toLowerCase());
		} else {
			properties.put(name.toLowerCase(), value);
		}
		valueConverter = null;
	}

	@Override
	public LogWriter getLogWriter() {
		return context == null ? null : context.getLogWriter();
	}

	/** The functions of the engine connection the settings were made for (the built-in ones without one). */
	@Override
	public FunctionRegistry getFunctionRegistry(JoinVisitable relation) {
		if (context != null) {
			return context.getFunctionRegistry(relation);
		}
		FunctionRegistry registry = new FunctionRegistry((Connection2) null);
		return relation == null ? registry : registry.forRelation(relation);
	}

	/** The engine connection the settings were made for, or null. */
	public DbConnection getContext() {
		return context;
	}

	/**
	 * The converter of the values read from the database: the date-time format of the
	 * datetimestringformat property when one is set.
	 */
	public ValueConverter getValueConverter() {
		if (valueConverter == null) {
			ValueConverter converter = ValueConverter.DEFAULT.clone();
			String format = getProperty("datetimestringformat");
			if (!StringUtils.isNullOrEmpty(format)) {
				converter.setFormat(format);
			}
			valueConverter = converter;
		}
		return valueConverter;
	}

	/** Drops the settings; the engine connection they were made for stays open. */
	@Override
	public void close() throws SqlException {
		properties.clear();
	}
}
