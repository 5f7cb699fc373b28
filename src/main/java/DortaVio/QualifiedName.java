package DortaVio;

/**
 * The name of an element or attribute of a parsed script: full name, prefix, local name and namespace.
 */
public class QualifiedName
{
	public String fullName;
	public String prefix;
	public String localName;
	public String namespace;

	public QualifiedName(String fullName, String prefix, String localName, String namespace)
	{
		this.fullName = fullName;
		this.prefix = prefix == null ? "" : prefix;
		this.localName = localName;
		this.namespace = namespace == null ? "" : namespace;
	}

	/** Splits a name of the form prefix:local. */
	public static QualifiedName parse(String fullName, String namespace)
	{
		int colon = fullName.indexOf(':');
		if (colon > 0)
			return new QualifiedName(fullName, fullName.substring(0, colon), fullName.substring(colon + 1), namespace);
		return new QualifiedName(fullName, "", fullName, namespace);
	}

	@Override
	public String toString()
	{
		return fullName;
	}
}
