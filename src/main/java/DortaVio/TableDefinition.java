package DortaVio;

import java.util.Vector;

/**
 * A table held in memory by the engine: its name, its columns and its rows (each a Vector of
 * values in the order of the columns).
 */
public class TableDefinition {
	private final TableRef2 table;
	private ColumnInfo2[] columns;
	private final Vector<Vector> rows = new Vector<Vector>();

	public TableDefinition(TableRef2 table, ColumnInfo2[] columns) {
		this.table = table;
		this.columns = columns == null ? new ColumnInfo2[0] : columns;
	}

	public TableRef2 getTable() {
		return this.table;
	}

	public String getName() {
		return this.table.getName();
	}

	public ColumnInfo2[] getColumns() {
		return this.columns;
	}

	public void setColumns(ColumnInfo2[] columns) {
		this.columns = columns == null ? new ColumnInfo2[0] : columns;
	}

	public Vector<Vector> getRows() {
		return this.rows;
	}

	public void addRow(Vector values) {
		this.rows.add(values);
	}

	public void clear() {
		this.rows.clear();
	}
}
