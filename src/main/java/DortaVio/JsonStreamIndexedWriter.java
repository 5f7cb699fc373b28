package DortaVio;

/**
 * Reads a JSON response into columnar rows (format JSON_STREAM_INDEXED): rows with a column index
 * and a vector of values, as {@link JsonStreamWriter} describes.
 */
public class JsonStreamIndexedWriter extends JsonStreamWriter
{
	public JsonStreamIndexedWriter()
	{
		super();
		columnar = true;
	}

	public JsonStreamIndexedWriter(QueryContext2 ctx) throws SqlException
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
