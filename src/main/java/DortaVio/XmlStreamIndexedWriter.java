package DortaVio;

/**
 * Reads an XML response into columnar rows (format XML_STREAM_INDEXED): rows with a column
 * index and a vector of values, read as {@link XmlStreamFlattenWriter} describes.
 */
public class XmlStreamIndexedWriter extends XmlStreamFlattenWriter
{
	public XmlStreamIndexedWriter(QueryContext2 ctx) throws SqlException
	{
		super(ctx);
	}

	@Override
	public void loadSettings(QueryContext2 ctx) throws SqlException
	{
		columnar = true;
		super.loadSettings(ctx);
	}
}
