package DortaVio;

/**
 * Base of the writers that read a JSON response into rows with a {@link JsonParser}; the handler
 * of a request sets the options of the parser (flattening, separator, shared key index) before
 * the response is read.
 */
public abstract class JsonFormatWriter extends FormatWriterBase {
	/** The parser of the response. */
	public JsonParser parser;

	public JsonFormatWriter() {
		super();
	}

	public JsonFormatWriter(QueryContext2 ctx) throws SqlException {
		super(ctx);
	}
}
