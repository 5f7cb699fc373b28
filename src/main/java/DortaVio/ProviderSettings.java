package DortaVio;

import java.util.Hashtable;

/**
 * Represents the settings of a provider.
 * 
 */
public class ProviderSettings {
	private String name;

	private String value;

	private String type;

	private String description;

	private Hashtable properties;

	/**
	 * Creates a ProviderSettings object with the given name.
	 */
	public ProviderSettings(String name) {
		this.properties = new Hashtable();

		this.name = name;
	}

	/**
	 * Returns the value of the name property.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the value of the value property.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the value of the type property.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the value of the desc property.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the desc property.
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Returns the extended properties.
	 */
	public Hashtable getProperties() {
		return properties;
	}

	/**
	 * Sets the extended properties.
	 */
	public void setProperties(Hashtable properties) {
		this.properties = properties;
	}

	/**
	 * Sets one extended property.
	 */
	public void putProperty(String key, String value) {
		// setProperties(null) can leave the table null, so it is created again here.
		if (this.properties == null)
			this.properties = new Hashtable();

		this.properties.put(key, value);
	}

	/** The name of the proxy server callback that script log messages are sent to (none when empty). */
	public static String proxyServerSetting = null;

	/** Whether the cache stores date-times in GMT. */
	public boolean storeGmtDateTime = false;

	/** The timeout of the cache commands, in seconds. */
	public int commandTimeout = 600;

	/** The longest table name the cache accepts (0: no limit). */
	public int tableNameMaxSize = 0;

	/** Whether dates the cache can not store are written as NULL. */
	public boolean replaceInvalidDatesWithNull = false;

	/** The bytes a character takes in the cache's text columns. */
	public int bytesPerCharacter = 1;

	/** Whether storesLowercaseIdentifiers was given. */
	public boolean lowercaseIdentifiersSet = false;

	/**
	 * Meaningful only together with lowercaseIdentifiersSet, which tells a given false apart from
	 * the default.
	 */
	public boolean storesLowercaseIdentifiers = false;

	/** Whether storesUppercaseIdentifiers was given. */
	public boolean uppercaseIdentifiersSet = false;

	/**
	 * Meaningful only together with uppercaseIdentifiersSet.
	 */
	public boolean storesUppercaseIdentifiers = false;

	/** The settings a provider registers, by lower-case setting name. */
	private final Hashtable<String, Object> settings = new Hashtable<String, Object>();

	/** Creates the empty settings of a provider. */
	public ProviderSettings() {
		// Name is null. The properties table is still created.
		this((String) null);
	}

	/**
	 * Reads the settings of a connection string (Name=Value pairs): StoreGMTDateTime, CommandTimeout,
	 * TableNameMaxSize, ReplaceInvalidDatesWithNull, BytesPerCharacter, StoresLowercaseIdentifiers,
	 * StoresUppercaseIdentifiers; the defaults fill what is not given, and a prefix (as "cache") may
	 * precede each name.
	 */
	public static ProviderSettings parse(String connectionString, Hashtable defaults, String prefix) {
		// Defaults go in first and values from the connection string overwrite them. All keys are
		// lower-case.
		Hashtable<String, String> values = new Hashtable<String, String>();
		if (defaults != null) {
			for (Object key : defaults.keySet()) {
				Object value = defaults.get(key);
				if (value != null) {
					values.put(key.toString().toLowerCase(), value.toString());
				}
			}
		}
		Hashtable parsed = ColumnCatalog.parseSettings(connectionString);
		String pre = prefix == null ? "" : prefix.toLowerCase();
		for (Object key : parsed.keySet()) {
			Object value = parsed.get(key);
			String name = key.toString().toLowerCase();
			// The prefix is removed only at the start. With "cache", "CacheCommandTimeout" becomes
			// "commandtimeout". An unprefixed "CommandTimeout" maps to the same key, and which of
			// the two wins depends on Hashtable order.
			if (pre.length() > 0 && name.startsWith(pre)) {
				name = name.substring(pre.length());
			}
			if (value != null) {
				values.put(name, value.toString());
			}
		}
		ProviderSettings result = new ProviderSettings();
		for (String name : values.keySet()) {
			// Every merged value is also kept as a property under its lower-case name.
			result.putProperty(name, values.get(name));
		}
		String value = values.get("storegmtdatetime");
		if (value != null) {
			// Only "true" in any case gives true. "yes" or "1" give false here, unlike toBoolean.
			result.storeGmtDateTime = "true".equalsIgnoreCase(value);
		}
		// A blank or unparsable value keeps the field default. For example, "abc" leaves 600.
		result.commandTimeout = parseInt(values.get("commandtimeout"), result.commandTimeout);
		result.tableNameMaxSize = parseInt(values.get("tablenamemaxsize"), result.tableNameMaxSize);
		value = values.get("replaceinvaliddateswithnull");
		if (value != null) {
			result.replaceInvalidDatesWithNull = "true".equalsIgnoreCase(value);
		}
		result.bytesPerCharacter = parseInt(values.get("bytespercharacter"), result.bytesPerCharacter);
		value = values.get("storeslowercaseidentifiers");
		if (value != null) {
			result.lowercaseIdentifiersSet = true;
			result.storesLowercaseIdentifiers = "true".equalsIgnoreCase(value);
		}
		value = values.get("storesuppercaseidentifiers");
		if (value != null) {
			result.uppercaseIdentifiersSet = true;
			result.storesUppercaseIdentifiers = "true".equalsIgnoreCase(value);
		}
		return result;
	}

	private static int parseInt(String value, int defaultValue) {
		// Surrounding blanks are ignored, so " 30 " gives 30.
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/** Registers a setting of the provider (a flag, a text, a list of texts or an object). */
	public void set(ConnectionProperty key, Object value) {
		set(key.name(), value);
	}

	public void set(ConfigKey key, Object value) {
		set(key.name(), value);
	}

	private void set(String name, Object value) {
		if (value == null) {
			// A null value removes the setting, so the getters fall back to their defaults.
			settings.remove(name.toLowerCase());
		} else {
			// Names are lower-cased, so a ConnectionProperty and a ConfigKey with the same name
			// share one entry.
			settings.put(name.toLowerCase(), value);
		}
	}

	/** The setting as it was registered, or null. */
	public Object getRawValue(ConnectionProperty key) {
		return settings.get(key.name().toLowerCase());
	}

	public Object getObject(ConfigKey key) {
		return settings.get(key.name().toLowerCase());
	}

	public boolean getBoolean(ConnectionProperty key, boolean defaultValue) {
		return toBoolean(getRawValue(key), defaultValue);
	}

	public boolean getBoolean(ConfigKey key, boolean defaultValue) {
		return toBoolean(getObject(key), defaultValue);
	}

	public String getString(ConnectionProperty key, String defaultValue) {
		String value = toText(getRawValue(key));
		return value == null ? defaultValue : value;
	}

	/** The setting as text (lists joined with commas), or null. */
	public String getText(ConnectionProperty key) {
		return toText(getRawValue(key));
	}

	public String getSetting(ConfigKey key) {
		return toText(getObject(key));
	}

	public String getSetting(ConfigKey key, String defaultValue) {
		String value = toText(getObject(key));
		return value == null ? defaultValue : value;
	}

	/** The setting as a text, or an empty text when it is not set. */
	public String getValue(ConfigKey key) {
		String value = toText(getObject(key));
		return value == null ? "" : value;
	}

	/** The setting as a list of texts (a text is split at commas), or null. */
	public String[] getValues(ConfigKey key) {
		Object value = getObject(key);
		if (value == null) {
			return null;
		}
		// The stored array itself is returned, so changes made by the caller alter the setting.
		if (value instanceof String[]) {
			return (String[]) value;
		}
		// For example, "a, b ,c" gives a, b and c. "a,,b" keeps an empty middle part, and trailing
		// empty parts are dropped by split.
		String[] parts = value.toString().split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	private static boolean toBoolean(Object value, boolean defaultValue) {
		// Texts accept true/yes and false/no in any case, and exactly "1" or "0". Anything else
		// gives the default.
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value == null) {
			return defaultValue;
		}
		String text = value.toString().trim();
		if ("true".equalsIgnoreCase(text) || "1".equals(text) || "yes".equalsIgnoreCase(text)) {
			return true;
		}
		if ("false".equalsIgnoreCase(text) || "0".equals(text) || "no".equalsIgnoreCase(text)) {
			return false;
		}
		return defaultValue;
	}

	private static String toText(Object value) {
		if (value == null) {
			return null;
		}
		// Items are joined with commas and no spaces. A null item is written as "null".
		if (value instanceof String[]) {
			String[] items = (String[]) value;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(items[i]);
			}
			return sb.toString();
		}
		// A stored class gives its fully qualified name.
		if (value instanceof Class) {
			return ((Class<?>) value).getName();
		}
		return value.toString();
	}
}
