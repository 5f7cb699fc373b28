package DortaVio;

/**
 * Reads a JSON response into columnar rows keeping the elements at the aggregate paths as JSON
 * text under their aggregate names (format JSON_STREAM_AGGREGATES), as {@link JsonStreamWriter}
 * describes.
 */
public class JsonStreamAggregatesWriter extends JsonStreamWriter
{
	public JsonStreamAggregatesWriter()
	{
		super();
		columnar = true;
	}

	public JsonStreamAggregatesWriter(QueryContext2 ctx) throws SqlException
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
