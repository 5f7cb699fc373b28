package DortaVio;

import java.util.ArrayList;

/**
 * The rows of a copy that met a row of the same key in the cache table: they are written again
 * with an update.
 */
public class DuplicateRows extends ColumnListResultSet {
	private final ArrayList<Object[]> rows;

	public DuplicateRows(ColumnInfo2[] columns) {
		this(columns, new ArrayList<Object[]>());
	}

	private DuplicateRows(ColumnInfo2[] columns, ArrayList<Object[]> rows) {
		super(columns, rows);
		this.rows = rows;
	}

	public void addRow(Object[] row) {
		rows.add(row);
	}
}
