package DortaVio;

/**
 * Creates the property bags the script engine hands to operations and callers.
 */
public class PropertyBagFactory
{
	private PropertyBagFactory()
	{
	}

	/** A new, empty property bag. */
	public static PropertyBag create()
	{
		return new PropertyBag();
	}
}
