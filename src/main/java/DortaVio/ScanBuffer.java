package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a join source read once and scanned again for each outer
 * row.
 */
public class ScanBuffer {

	private final TableRef2 table;
	private final int width;
	private final List<CellRow> rows = new ArrayList<CellRow>();

	public ScanBuffer(TableRef2 table, int width) {
		this.table = table;
		this.width = width;
	}

	public TableRef2 getTable() {
		return table;
	}

	/** The number of columns of the outer rows. */
	public int getWidth() {
		return width;
	}

	public List<CellRow> getRows() {
		return rows;
	}
}
