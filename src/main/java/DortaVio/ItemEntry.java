package DortaVio;

import java.util.Hashtable;

/**
 * An entry of a parsed script: an attribute of an element (name and value), and, for the
 * <code>rsb:info</code> element of a script, the descriptor read from it (title, description,
 * methods, properties, operation name and the <code>other:</code> attributes).
 */
public class ItemEntry
{
	private String name;
	private String localName;
	private String prefix;
	private String value;

	/** Descriptor fields of an rsb:info element. */
	public String title = "";
	public String description = "";
	public String properties = "";
	public String methods = "";
	public String operationName = "";
	public Hashtable attributes = new Hashtable();

	public ItemEntry(String name, String localName, String prefix, String value)
	{
		this.name = name;
		this.localName = localName;
		this.prefix = prefix;
		this.value = value;
	}

	public ItemEntry(String name, String value)
	{
		this.name = name;
		this.value = value;
		int colon = name == null ? -1 : name.indexOf(':');
		this.prefix = colon > 0 ? name.substring(0, colon) : "";
		this.localName = colon > 0 ? name.substring(colon + 1) : name;
	}

	/**
	 * Reads the descriptor of an rsb:info element.
	 */
	public static ItemEntry fromInfo(ParserContext info)
	{
		ItemEntry entry = new ItemEntry(info.getTag(), info.name.localName, info.name.prefix, info.getText());
		for (int i = 0; i < info.attributes.size(); i++)
		{
			ItemEntry attr = (ItemEntry)info.attributes.get(i);
			String key = attr.getName().toLowerCase();
			if (key.equals("title"))
				entry.title = attr.getValue();
			else if (key.startsWith("desc"))
				entry.description = attr.getValue();
			else if (key.equals("methods"))
				entry.methods = attr.getValue();
			else if (key.equals("properties"))
				entry.properties = attr.getValue();
			else if (key.equals("op") || key.equals("opname"))
				entry.operationName = attr.getValue();
			else if (key.startsWith("other:"))
				entry.attributes.put(attr.getName().substring(6), attr.getValue());
		}
		return entry;
	}

	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		return name;
	}

	public String getLocalName()
	{
		return localName;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return name + "=" + value;
	}
}
