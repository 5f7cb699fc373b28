package DortaVio;

/**
 * Writes aggregated XML text of a reader: each element on a line of its own, indented by its
 * depth, or everything on one line when new lines are trimmed.
 */
public class XmlIndenter
{
	private boolean trimNewlines;
	private String indent = "  ";

	public void setTrimNewlines(boolean trim)
	{
		trimNewlines = trim;
	}

	public boolean isTrimNewlines()
	{
		return trimNewlines;
	}

	public void setIndent(String indent)
	{
		this.indent = indent;
	}

	/** The XML text laid out: one element per line (indented), or on one line. */
	public String format(String xml)
	{
		if (xml == null)
			return null;
		if (trimNewlines)
			return xml.replace("\r", "").replace("\n", "");
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		int i = 0;
		while (i < xml.length())
		{
			int lt = xml.indexOf('<', i);
			if (lt < 0)
			{
				sb.append(xml.substring(i).trim());
				break;
			}
			String text = xml.substring(i, lt).trim();
			int gt = xml.indexOf('>', lt);
			if (gt < 0)
			{
				sb.append(xml.substring(i));
				break;
			}
			String tag = xml.substring(lt, gt + 1);
			if (text.length() > 0)
			{
				sb.append(text);
				if (tag.startsWith("</"))
				{
					depth--;
					sb.append(tag);
					i = gt + 1;
					continue;
				}
			}
			if (tag.startsWith("</"))
				depth--;
			if (sb.length() > 0)
				sb.append('\n');
			for (int d = 0; d < depth; d++)
				sb.append(indent);
			sb.append(tag);
			if (!tag.startsWith("</") && !tag.endsWith("/>") && !tag.startsWith("<?") && !tag.startsWith("<!"))
				depth++;
			i = gt + 1;
		}
		return sb.toString();
	}
}
