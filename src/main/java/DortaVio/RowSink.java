package DortaVio;

/**
 * Receives the cells of parsed delimited text, row by row.
 */
public interface RowSink {

	void addCell(String value);

	void endRow();
}
