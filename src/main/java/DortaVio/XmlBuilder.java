package DortaVio;

/**
 * Builds a flat XML fragment of elements with text: &lt;name&gt;value&lt;/name&gt;...
 */
public class XmlBuilder
{
	private final StringBuilder xml = new StringBuilder();

	/** Appends an element; a null value makes an empty element. */
	public XmlBuilder append(String name, String value)
	{
		xml.append('<').append(name);
		if (value == null)
		{
			xml.append("/>");
			return this;
		}
		xml.append('>');
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '<')
				xml.append("&lt;");
			else if (c == '>')
				xml.append("&gt;");
			else if (c == '&')
				xml.append("&amp;");
			else
				xml.append(c);
		}
		xml.append("</").append(name).append('>');
		return this;
	}

	public boolean isEmpty()
	{
		return xml.length() == 0;
	}

	@Override
	public String toString()
	{
		return xml.toString();
	}
}
