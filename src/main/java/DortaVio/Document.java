package DortaVio;

/**
 * The document a run writes: its properties (<code>rss:title</code>, <code>rss:link</code>...) are
 * the attributes of the item <code>_meta</code> of the run.
 */
public class Document
{
	/** The name of the item that holds the properties of the document. */
	public static final String META_ITEM = "_meta";

	private final ParameterSet meta;

	public Document(ParameterSet meta)
	{
		this.meta = meta == null ? new ParameterSet(META_ITEM) : meta;
	}

	/** The value of a property of the document, or null when it is not set. */
	public String getProperty(String name)
	{
		return meta.getValue(name);
	}
}
