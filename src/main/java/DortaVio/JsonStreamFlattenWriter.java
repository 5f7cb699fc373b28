package DortaVio;

/**
 * Reads a JSON response into columnar rows (format JSON_STREAM_FLATTEN): each row has the column
 * index shared by the pages of the query and the vector of its values, nested properties
 * flattened into columns as {@link JsonStreamWriter} describes.
 */
public class JsonStreamFlattenWriter extends JsonStreamWriter
{
	public JsonStreamFlattenWriter()
	{
		super();
		columnar = true;
	}

	public JsonStreamFlattenWriter(QueryContext2 ctx) throws SqlException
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
