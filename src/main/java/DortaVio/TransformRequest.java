package DortaVio;

/**
 * A setting request of an XML transform: "Name" asks for the value, "Name=Value" sets it.
 */
public class TransformRequest extends PropertyRequest
{
	public TransformRequest(String setting)
	{
		super(setting);
	}

	/** Whether the request is for the setting of a name (case-insensitive). */
	public boolean isNamed(String name)
	{
		return getName().equalsIgnoreCase(name);
	}

	/** The value as a boolean (true, yes, on or 1). */
	public boolean getBoolValue()
	{
		String v = getValue();
		if (v == null)
			return false;
		v = v.trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1");
	}
}
