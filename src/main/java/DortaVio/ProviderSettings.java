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
		if (this.properties == null)
			this.properties = new Hashtable();

		this.properties.put(key, value);
	}
}
