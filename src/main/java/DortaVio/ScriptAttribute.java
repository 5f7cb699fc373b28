package DortaVio;

/**
 * An attribute of an element of a script: its name and its value as written.
 */
public class ScriptAttribute {
	private final String name;
	private final String value;

	public ScriptAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
