package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a response as it is (format RAW): the whole body becomes one row with the body under
 * the name {@link #rootName} and the content type under <code>contenttype</code>. When the
 * repeated element path is the document root (<code>/</code>), the JSON body itself is the row:
 * the members of a root object are its columns (nested objects and arrays as their JSON text),
 * and any other root value is one row with the value under {@link #rootName}.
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
		if (repeatElementPaths.contains("/"))
		{
			List<String[]> values = readRoot(getText());
			if (values == null)
				return;
			PropertyBag row = newRow();
			for (String[] nv : values)
				row.add(nv[0], nv[1]);
			pushRow(row);
			return;
		}
		PropertyBag row = newRow();
		row.set(rootName, getText());
		if (contentType != null)
			row.set("contenttype", contentType);
		row.set("charset", charset);
		pushRow(row);
	}

	private PropertyBag newRow() throws SqlException
	{
		return callback == null ? settings.newRow() : PropertyBagFactory.create();
	}

	/**
	 * The columns of a JSON document read as one row: the names and values of the members of a
	 * root object, or the root value under {@link #rootName}; null for an empty body.
	 */
	private static List<String[]> readRoot(final String text) throws SqlException
	{
		final List<String[]> values = new ArrayList<String[]>();
		if (text.trim().length() == 0)
			return null;
		final JsonParser parser = new JsonParser();
		parser.setListener(new XmlHandler()
		{
			// depth 1 is the root (json), 2 the root object or array, 3 the members of a root object,
			// 4 the object or array a member holds
			private boolean object;
			private int start;
			private String member;
			private String value;

			@Override
			public void onStartContainer(String name)
			{
				int d = parser.stackDepth();
				if (d == 2)
					object = name.equals("{");
				if (object && d == 3)
					member = name;
				if ((d == 2 && !object) || (object && d == 4))
					start = parser.getPosition() - 1;
			}

			@Override
			public void onValue(String raw)
			{
				int d = parser.stackDepth();
				if (d == 1 || (object && d == 3))
					value = parser.valueType() == JsonParser.TYPE_NULL ? null
							: parser.valueType() == JsonParser.TYPE_STRING ? StringUtils.unescapeJson(raw, true) : raw;
			}

			@Override
			public void onEndContainer(String name)
			{
				int d = parser.stackDepth();
				if ((d == 2 && !object) || (object && d == 4))
					value = text.substring(start, parser.getPosition());
				else if (object && d == 3)
					values.add(new String[] {member, value});
				else if (d == 1 && !object)
					values.add(new String[] {rootName, value});
			}
		});
		parser.parse(text);
		return values;
	}

	private void pushRow(PropertyBag row) throws SqlException
	{
		depth = 1;
		if (callback != null)
		{
			ArrayList<PropertyBag> rows = new ArrayList<PropertyBag>();
			rows.add(row);
			callback.onRows(rows);
		}
		else
			settings.push();
	}
}
