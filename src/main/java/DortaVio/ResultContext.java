package DortaVio;

/**
 * Reads a response as it is (format RAW): the whole body becomes one row with the body under
 * the name {@link #rootName} and the content type under <code>contenttype</code>.
 */
public class ResultContext extends FormatWriterBase implements CharsetWriter
{
	/** The name of the column that holds the body. */
	public static String rootName = "result";

	private StringBuilder body;
	private String contentType;
	private String charset = "UTF-8";
	private ResponseHandler callback;

	public ResultContext()
	{
		super();
	}

	public ResultContext(QueryContext2 ctx) throws SqlException
	{
		super(ctx);
	}

	@Override
	public void loadSettings(QueryContext2 ctx) throws SqlException
	{
		loadOpSettings(ctx);
	}

	@Override
	public void start() throws SqlException
	{
		body = new StringBuilder();
		depth = 0;
	}

	/** Takes the content type of the response. */
	@Override
	public void writeString(String str)
	{
		contentType = str;
	}

	@Override
	public void writeObject(Object obj)
	{
		if (obj instanceof ResponseHandler)
			callback = (ResponseHandler)obj;
	}

	@Override
	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	@Override
	public void writeChars(char[] c, int start, int count) throws Exception
	{
		if (body == null)
			body = new StringBuilder();
		body.append(c, start, count);
	}

	/** The body read so far. */
	public String getText()
	{
		return body == null ? "" : body.toString();
	}

	@Override
	public void finish() throws SqlException
	{
		PropertyBag row = callback == null ? settings.newRow() : PropertyBagFactory.create();
		row.set(rootName, getText());
		if (contentType != null)
			row.set("contenttype", contentType);
		row.set("charset", charset);
		depth = 1;
		if (callback != null)
		{
			java.util.ArrayList<PropertyBag> rows = new java.util.ArrayList<PropertyBag>();
			rows.add(row);
			callback.onRows(rows);
		}
		else
			settings.push();
	}
}
