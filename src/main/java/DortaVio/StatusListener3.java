package DortaVio;

/**
 * Told the value that the user has entered for a property in the property table.
 */
public interface StatusListener3 {
	public void setPropertyValue(String key, String value);
}
