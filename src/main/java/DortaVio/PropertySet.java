package DortaVio;

import java.util.Hashtable;

/**
 * The properties of a server session, by name.
 */
final class PropertySet
{
	public final Hashtable<String, String> values = new Hashtable<String, String>();

	public String get(String name)
	{
		return values.get(name);
	}

	public void set(String name, String value)
	{
		values.put(name, value == null ? "" : value);
	}
}
