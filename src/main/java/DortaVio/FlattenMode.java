package DortaVio;

/**
 * The output format of a request: how the JSON or XML response is read into rows (whole
 * document, streamed, with aggregates kept, flattened or indexed), or written raw, as CSV or to a file.
 */
public enum FlattenMode {
	JSON,
	JSON_STREAM,
	JSON_STREAM_AGGREGATES,
	JSON_STREAM_INDEXED,
	JSON_STREAM_FLATTEN,
	JSON_STREAM_ROW,
	XML,
	XML_STREAM,
	XML_STREAM_AGGREGATES,
	XML_STREAM_FLATTEN,
	XML_STREAM_INDEXED,
	FILEWRITER,
	CSV,
	RAW
}
