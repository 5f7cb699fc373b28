package DortaVio;

import java.util.Hashtable;

/**
 * A parsed script document: the tree of its nodes and the names used in it.
 */
public class Workbook
{
	public ParserContext rootNode;
	private Hashtable<String, QualifiedName> names = new Hashtable<String, QualifiedName>();
	private boolean loading;

	public void clear()
	{
		rootNode = null;
		names.clear();
	}

	public void setLoading(boolean loading)
	{
		this.loading = loading;
	}

	public boolean isLoading()
	{
		return loading;
	}

	/** Returns the shared name object for a name of this document. */
	public QualifiedName createName(String fullName, String prefix, String localName, String namespace)
	{
		String key = fullName + "|" + (namespace == null ? "" : namespace);
		QualifiedName name = names.get(key);
		if (name == null)
		{
			name = new QualifiedName(fullName, prefix, localName, namespace);
			names.put(key, name);
		}
		return name;
	}
}
