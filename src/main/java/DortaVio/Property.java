package DortaVio;

/**
 * A configuration request of a writer component: "Name" asks for the value of a setting,
 * "Name=Value" sets it.
 */
public class Property extends PropertyRequest
{
	public Property(String setting)
	{
		super(setting);
	}

	/** Whether the request is for the setting of a name (case-insensitive). */
	public boolean isNamed(String name)
	{
		return getName().equalsIgnoreCase(name);
	}

	/** Whether the request asks for the value (it sets none). */
	public boolean isEmpty()
	{
		return isGet();
	}

	public boolean asBoolean()
	{
		return getBoolean();
	}

	/** The value the request sets. */
	public String getString()
	{
		return getValue();
	}
}
