package DortaVio;

/**
 * Reads a JSON response (format JSON). With the option <code>ParseResponse</code> set to false
 * the body is one row with the body under <code>response</code>; otherwise the objects at the
 * repeated element paths become rows as {@link JsonStreamWriter} reads them.
 */
public class JsonWriter extends JsonStreamWriter
{
	private boolean parseResponse = true;
	private StringBuilder body;

	public JsonWriter()
	{
		super();
	}

	public JsonWriter(QueryContext2 ctx) throws SqlException
	{
		super(ctx);
	}

	@Override
	public void loadSettings(QueryContext2 ctx) throws SqlException
	{
		super.loadSettings(ctx);
		parseResponse = StringUtils.toBoolean(ctx.getString("ParseResponse"), true);
	}

	@Override
	public void writeChars(char[] c, int start, int count) throws Exception
	{
		if (parseResponse)
		{
			super.writeChars(c, start, count);
			return;
		}
		if (body == null)
			body = new StringBuilder();
		body.append(c, start, count);
	}

	@Override
	public void finish() throws SqlException
	{
		if (parseResponse)
		{
			super.finish();
			return;
		}
		PropertyBag row = settings.newRow();
		row.set("response", body == null ? "" : body.toString());
		depth = 1;
		settings.push();
	}
}
