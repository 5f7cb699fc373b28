package DortaVio;

/**
 * An item of the script engine: a row of named values that scripts read and set, pass to
 * operations and push to the rows of a result.
 */
public class PropertyBag extends ResultRow {
	public PropertyBag() {
	}

	/** A setting of an operation: the first value of the name, or null. */
	public String getSetting(String name) {
		return get(name);
	}

	/** Sets a setting of an operation (replaces its values). */
	public void setSetting(String name, String value) {
		set(name, value);
	}
}
