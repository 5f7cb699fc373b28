package DortaVio;

/**
 * Told which row of the property table is selected: a group header or a property.
 */
public interface PropertyValueListener {
	public void showProperty(boolean header, String key);
}
