package DortaVio;

/**
 * A configuration request of the form <code>Name</code> (get) or
 * <code>Name=Value</code> (set), with an optional index: <code>Name[i]</code>.
 */
class PropertyRequest {

	private String name;
	private String value;
	private int index = -1;
	private boolean get;

	/**
	 * Parses a configuration string.
	 *
	 * @param setting "Name", "Name=Value", "Name[i]" or "Name[i]=Value"
	 */
	public PropertyRequest(String setting) {
		if (setting == null) {
			setting = "";
		}
		int eq = setting.indexOf('=');
		if (eq >= 0) {
			name = setting.substring(0, eq).trim();
			value = setting.substring(eq + 1);
			get = false;
		}
		else {
			name = setting.trim();
			value = null;
			get = true;
		}
		int br = name.indexOf('[');
		if (br > 0 && name.endsWith("]")) {
			try {
				index = Integer.parseInt(name.substring(br + 1, name.length() - 1).trim());
			}
			catch (NumberFormatException e) {
				throw new ArchiveException(201, "Invalid index in \"" + name + "\".");
			}
			name = name.substring(0, br).trim();
		}
	}

	public String getName() {
		return name;
	}

	/** True when the request has the given name (case insensitive). */
	public boolean matches(String n) {
		return name.equalsIgnoreCase(n);
	}

	public boolean hasName(String n) {
		return matches(n);
	}

	public boolean is(String n) {
		return matches(n);
	}

	/** True when the request reads the value, false when it sets it. */
	public boolean isGet() {
		return get;
	}

	public boolean isQuery() {
		return get;
	}

	public int getIndex() {
		return index < 0 ? 0 : index;
	}

	public boolean hasIndex() {
		return index >= 0;
	}

	public String getStringValue() {
		return value == null ? "" : value;
	}

	public String getValue() {
		return getStringValue();
	}

	public String getText() {
		return getStringValue();
	}

	public boolean getBooleanValue() {
		String v = getStringValue().trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1") || v.equalsIgnoreCase("on");
	}

	public boolean getBoolean() {
		return getBooleanValue();
	}

	public int getInt() {
		return getIntValue();
	}

	public long getLong() {
		try {
			return Long.parseLong(getStringValue().trim());
		}
		catch (NumberFormatException e) {
			throw new ArchiveException(201, "Invalid value for " + name + ": " + getStringValue());
		}
	}

	public int getIntValue() {
		try {
			return Integer.parseInt(getStringValue().trim());
		}
		catch (NumberFormatException e) {
			throw new ArchiveException(201, "Invalid value for " + name + ": " + getStringValue());
		}
	}
}
