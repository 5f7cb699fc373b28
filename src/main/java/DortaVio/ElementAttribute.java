package DortaVio;

/**
 * An attribute of a {@link QualifiedElement}, made from its name (prefix:local or local) and value.
 */
public class ElementAttribute extends XmlAttribute
{
	public ElementAttribute(String name, String value)
	{
		super(localPart(name), "", prefixPart(name), value);
	}

	private static String localPart(String name)
	{
		int colon = name == null ? -1 : name.indexOf(':');
		return colon > 0 ? name.substring(colon + 1) : name;
	}

	private static String prefixPart(String name)
	{
		int colon = name == null ? -1 : name.indexOf(':');
		return colon > 0 ? name.substring(0, colon) : "";
	}
}
