package DortaVio;

/**
 * Parses delimited text (CSV and the like) into rows of cells for a
 * {@link RowSink}. Cells may be quoted with double quotes when quoting is
 * on; a doubled quote inside a quoted cell stands for one quote.
 */
public class CsvParser {

	private final RowSink sink;
	private final String delimiter;
	private final boolean quoting;
	private final StringBuilder text = new StringBuilder();

	public CsvParser(RowSink sink, String delimiter, boolean quoting) {
		this.sink = sink;
		this.delimiter = (delimiter == null || delimiter.length() == 0) ? "," : delimiter;
		this.quoting = quoting;
	}

	/** Adds text to parse. */
	public void parse(String value) {
		if (value != null)
			text.append(value);
	}

	/** Parses the text added so far and sends its rows to the sink. */
	public void run() {
		String s = text.toString();
		text.setLength(0);
		int n = s.length();
		int i = 0;
		StringBuilder cell = new StringBuilder();
		boolean rowHasCells = false;
		while (i < n) {
			char c = s.charAt(i);
			if (quoting && c == '"' && cell.length() == 0) {
				rowHasCells = true;
				i++;
				while (i < n) {
					char q = s.charAt(i);
					if (q == '"') {
						if (i + 1 < n && s.charAt(i + 1) == '"') {
							cell.append('"');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					cell.append(q);
					i++;
				}
				continue;
			}
			if (s.startsWith(delimiter, i)) {
				sink.addCell(cell.toString());
				cell.setLength(0);
				rowHasCells = true;
				i += delimiter.length();
				continue;
			}
			if (c == '\r' || c == '\n') {
				if (rowHasCells || cell.length() > 0) {
					sink.addCell(cell.toString());
					sink.endRow();
				}
				cell.setLength(0);
				rowHasCells = false;
				if (c == '\r' && i + 1 < n && s.charAt(i + 1) == '\n')
					i++;
				i++;
				continue;
			}
			cell.append(c);
			i++;
		}
		if (rowHasCells || cell.length() > 0) {
			sink.addCell(cell.toString());
			sink.endRow();
		}
	}
}
