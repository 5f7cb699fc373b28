package DortaVio;

/**
 * The name of a node of a parsed XML document: qualified name, local name, prefix, namespace
 * URI, node type and id.
 */
public class NodeInfo
{
	public String name = "";
	public String localName = "";
	public String prefix = "";
	public String uri = "";
	public String type = "element";
	public String id = "";

	public NodeInfo()
	{
	}

	public NodeInfo(String name, String uri)
	{
		this.name = name;
		this.uri = uri == null ? "" : uri;
		int colon = name.indexOf(':');
		this.prefix = colon > 0 ? name.substring(0, colon) : "";
		this.localName = colon > 0 ? name.substring(colon + 1) : name;
	}

	/** Whether a name selects the node: its qualified name, or its local name when given without prefix. */
	public boolean matches(String s)
	{
		if (s.equals(name))
			return true;
		return s.indexOf(':') < 0 && s.equals(localName);
	}
}
