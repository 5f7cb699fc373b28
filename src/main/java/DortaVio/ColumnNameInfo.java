package DortaVio;

/**
 * The parts of the name of an attribute of an item as the output writers read it: the namespace
 * prefix (<code>rss</code> of <code>rss:title</code>, null for a name without one) and the local name.
 */
public class ColumnNameInfo
{
	public String namespace;
	public String name;

	public ColumnNameInfo(String namespace, String name)
	{
		this.namespace = namespace;
		this.name = name;
	}
}
