package DortaVio;

/**
 * A namespace declared on an element of a parsed XML document: a prefix ("" for the default
 * namespace) and its URI.
 */
public class XmlNamespace
{
	private final String prefix;
	private final String uri;

	public XmlNamespace(String prefix, String uri)
	{
		this.prefix = prefix == null ? "" : prefix;
		this.uri = uri == null ? "" : uri;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getUri()
	{
		return uri;
	}
}
