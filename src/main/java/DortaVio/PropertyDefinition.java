package DortaVio;

/**
 * A connection property as the connection dialog shows it: its group, name, display name, type,
 * default value, choices, description, whether it is required, and its lengths. Definitions sort by
 * group, then display name.
 */
public class PropertyDefinition implements Comparable<PropertyDefinition> {
	public final String displayName;
	public final String name;
	public final String description;
	public final String type;
	public final String choices;
	public final String group;
	public final String defaultValue;
	/** True for a required property. */
	public final boolean supported;
	public final Integer length;
	public final Integer maxLength;

	public PropertyDefinition(String displayName, String name, String description, String type, String choices,
			String group, String defaultValue, boolean supported, Integer length, Integer maxLength) {
		this.displayName = displayName;
		this.name = name;
		this.description = description;
		this.type = type;
		this.choices = choices;
		this.group = group;
		this.defaultValue = defaultValue;
		this.supported = supported;
		this.length = length;
		this.maxLength = maxLength;
	}

	@Override
	public int compareTo(PropertyDefinition other) {
		int v = compare(group, other.group);
		return v != 0 ? v : compare(displayName, other.displayName);
	}

	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareToIgnoreCase(b);
	}
}
