package DortaVio;

/**
 * An attribute of an element read from a document: name, namespace and value.
 */
public class AttributeInfo
{
	public String name;
	public String namespace;
	public String value;

	public AttributeInfo()
	{
	}

	public AttributeInfo(String name, String namespace, String value)
	{
		this.name = name;
		this.namespace = namespace;
		this.value = value;
	}

	@Override
	public String toString()
	{
		return name + "=" + value;
	}
}
