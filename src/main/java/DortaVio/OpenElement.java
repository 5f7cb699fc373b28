package DortaVio;

import java.util.Vector;

/**
 * An element that an XML writer has started and not yet ended: its name, whether it has text,
 * and the namespace mappings ({@link NameLink}) declared on it.
 */
public class OpenElement
{
	public final String prefix;
	public final String localName;
	public final String uri;
	public boolean hasText;
	public final Vector namespaces = new Vector();

	public OpenElement(String prefix, String localName, String uri)
	{
		this.prefix = prefix == null ? "" : prefix;
		this.localName = localName;
		this.uri = uri == null ? "" : uri;
	}

	/** prefix:localName, or the local name without prefix. */
	public String getQualifiedName()
	{
		return prefix.length() == 0 ? localName : prefix + ":" + localName;
	}

	/** Declares a namespace mapping on the element (not yet written). */
	@SuppressWarnings("unchecked")
	public NameLink addNamespace(String prefix, String uri)
	{
		NameLink link = new NameLink(uri, prefix);
		namespaces.add(link);
		return link;
	}

	/** The mapping of a prefix declared on the element, or null. */
	public NameLink getNamespace(String prefix)
	{
		String p = prefix == null ? "" : prefix;
		for (int i = 0; i < namespaces.size(); i++)
		{
			NameLink link = (NameLink)namespaces.get(i);
			if (link.getPrefix().equals(p))
				return link;
		}
		return null;
	}
}
