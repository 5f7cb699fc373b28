/*
 * Format writer that routes text, character ranges and attached stream consumers to an XmlOutput.
 * loadSettings must run first, since it creates the XmlOutput the other methods use. start then
 * merges the sub-repeat paths into the repeat paths and passes element names, aggregate names and
 * repeat elements to the output, and finish closes it.
 */
package DortaVio;

public class XmlContentHandler extends FormatWriterBase
		implements StreamConsumer {
	public XmlOutput writer2;

	public XmlContentHandler()
	{
		super();
	}

	public XmlContentHandler(QueryContext2 context)
			throws SqlException
	{
		super(context);
	}

	public XmlContentHandler(
			QueryContext2 context, boolean generateRowElems
			) throws SqlException
	{
		super(
				context, generateRowElems
				);
	}

	@Override
	public void writeString(String value)
	{
		this.writer2.writeText(value);
	}

	@Override
	public void loadSettings(QueryContext2 context)
			throws SqlException
	{
		this.writer2 = new XmlOutput(
				context
				);
		initContext(context);
	}

	@Override
	public void writeObject(Object xml)
	{
		// Anything that is not a StreamConsumer, including null, is ignored.
		if (xml == null || !(xml instanceof StreamConsumer))
			return;

		StreamConsumer xmlHandler = (StreamConsumer) xml;
		this.writer2.attach(xmlHandler);
	}

	@Override
	public void start() throws SqlException
	{
		this.repeatElementPaths.addAll(this.subRepeatElements);
		this.writer2.setAggregateNames(this.aggregateNames);
		this.writer2.setElementNames(this.elementNames);
		
		// A single repeat path is set on its own; zero or several paths go through the list form.
		if (this.repeatElementPaths.size() == 1)
			this.writer2.setRepeatElement(this.repeatElementPaths.get(0));
		else
			this.writer2.setRepeatElements(this.repeatElementPaths);
	}

	@Override
	public void writeChars(char[] chars, int start, int length)
			throws Exception
	{
		this.writer2.writeCharacters(new String(chars, start, length));
	}

	@Override
	public void finish() throws SqlException
	{
		if (this.writer2 != null)
			this.writer2.close();
	}

	public void setIndent(int spaceIndent)
	{
		this.writer2.setIndent(spaceIndent);
	}

	@Override
	public void enterLevel( QueryContext2 context )
			throws SqlException
	{
		this.depth++;
		context.nextLevel();
	}
}
