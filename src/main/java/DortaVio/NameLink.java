package DortaVio;

/**
 * A namespace mapping of an XML document: a prefix bound to a namespace URI.
 */
public class NameLink
{
	private String uri;
	private String prefix;
	private boolean written;

	public NameLink(String uri, String prefix)
	{
		this.uri = uri == null ? "" : uri;
		this.prefix = prefix == null ? "" : prefix;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getUri()
	{
		return uri;
	}

	/** The namespace URI the prefix stands for. */
	public String getLocalName()
	{
		return uri;
	}

	public boolean matchesUri(String other)
	{
		return uri.equals(other == null ? "" : other);
	}

	public boolean isWritten()
	{
		return written;
	}

	public void setWritten(boolean written)
	{
		this.written = written;
	}
}
