package DortaVio;

import java.util.Hashtable;
import java.util.List;

/**
 * Reads XML text into rows of a context for {@link XmlContentHandler}: the elements at the
 * repeated element paths are rows, the elements at the aggregate paths are kept as XML text
 * (see {@link XmlStreamFlattenWriter}); a {@link StreamConsumer} may take the rows instead of
 * the context.
 */
public class XmlOutput
{
	private final XmlStreamFlattenWriter reader;
	private String contentType;
	private int indent;

	public XmlOutput(QueryContext2 context) throws SqlException
	{
		reader = new XmlStreamFlattenWriter(context);
	}

	/** A consumer that takes the rows instead of the context. */
	public void attach(StreamConsumer consumer)
	{
		reader.setConsumer(consumer);
	}

	@SuppressWarnings("unchecked")
	public void setAggregateNames(Hashtable names)
	{
		reader.aggregateNames.putAll(names);
	}

	@SuppressWarnings("unchecked")
	public void setElementNames(Hashtable names)
	{
		reader.elementNames.putAll(names);
	}

	public void setRepeatElement(String path)
	{
		reader.repeatElementPaths.clear();
		reader.repeatElementPaths.add(path);
	}

	public void setRepeatElements(List<String> paths)
	{
		reader.repeatElementPaths.clear();
		reader.repeatElementPaths.addAll(paths);
	}

	/** Reads the next piece of the XML text. */
	public void writeCharacters(String text) throws Exception
	{
		reader.writeChars(text.toCharArray(), 0, text.length());
	}

	/** Takes the content type of the response. */
	public void writeText(String text)
	{
		contentType = text;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setIndent(int indent)
	{
		this.indent = indent;
	}

	public int getIndent()
	{
		return indent;
	}

	/** Ends the XML text. */
	public void close() throws SqlException
	{
		reader.finish();
	}
}
