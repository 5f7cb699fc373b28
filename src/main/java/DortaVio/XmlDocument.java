package DortaVio;

/**
 * The text of a parsed XML document, from which parts are taken by position.
 */
public class XmlDocument
{
	private final String text;

	public XmlDocument(String text)
	{
		this.text = text == null ? "" : text;
	}

	/** The text between two positions (clipped to the document). */
	public String getText(int start, int end)
	{
		int s = Math.max(0, Math.min(start, text.length()));
		int e = Math.max(s, Math.min(end, text.length()));
		return text.substring(s, e);
	}

	public String getText()
	{
		return text;
	}

	public int length()
	{
		return text.length();
	}
}
