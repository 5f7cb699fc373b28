package DortaVio;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The tables a connection keeps in memory for the statements it runs: the results of a batch,
 * the result of the last statement, and rows staged for an INSERT or UPDATE. Tables are found by
 * name without case.
 */
public class ProcedureRunner {
	/** The table of the results of the last batch: Success, ErrorCode, ErrorMessage and more. */
	public static final TableRef2 BATCH_RESULTS = new TableRef2("BatchResults");
	/** The table of the result of the last statement. */
	public static final TableRef2 DEFAULT_TABLE = new TableRef2("LastResultInfo");

	private final Connection2 connection;
	private final Map<String, TableDefinition> tables = new HashMap<String, TableDefinition>();
	private boolean pending;

	public ProcedureRunner(Connection2 connection) {
		this.connection = connection;
	}

	private static String keyOf(TableRef2 table) {
		return table.getDisplayName().toLowerCase();
	}

	private TableDefinition find(TableRef2 table) throws SqlException {
		TableDefinition def = this.tables.get(keyOf(table));
		if (def == null) {
			throw new SqlException("TableException", "The table '" + table.getDisplayName() + "' does not exist.");
		}
		return def;
	}

	public boolean exists(TableRef2 table) {
		return this.tables.containsKey(keyOf(table));
	}

	public boolean hasTable(TableRef2 table) {
		return exists(table);
	}

	/** Makes an empty table (replacing one of the same name). */
	public TableDefinition createTable(TableRef2 table, ColumnInfo2[] columns) {
		TableDefinition def = new TableDefinition(table, columns);
		this.tables.put(keyOf(table), def);
		this.pending = true;
		return def;
	}

	/** Makes the batch results table with the given extra columns after Success, ErrorCode and ErrorMessage. */
	public TableDefinition createTable(ColumnInfo2[] extraColumns) {
		int extra = extraColumns == null ? 0 : extraColumns.length;
		ColumnInfo2[] columns = new ColumnInfo2[3 + extra];
		columns[0] = new ColumnInfo2(0, BATCH_RESULTS.getName(), null, "Success", "Success", java.sql.Types.VARCHAR, 5);
		columns[1] = new ColumnInfo2(1, BATCH_RESULTS.getName(), null, "ErrorCode", "ErrorCode", java.sql.Types.VARCHAR, 255);
		columns[2] = new ColumnInfo2(2, BATCH_RESULTS.getName(), null, "ErrorMessage", "ErrorMessage", java.sql.Types.VARCHAR, 4000);
		for (int i = 0; i < extra; i++) {
			columns[3 + i] = new ColumnInfo2(3 + i, extraColumns[i]);
		}
		return createTable(BATCH_RESULTS, columns);
	}

	/** Makes the staging table of an update with the columns it writes. */
	public TableDefinition prepare(TableRef2 table, ColumnInfo2[] columns) {
		return createTable(table, columns);
	}

	/** The columns of the batch results table, or the given ones when there is none. */
	public ColumnInfo2[] getColumns(ColumnInfo2[] defaults) {
		TableDefinition def = this.tables.get(keyOf(BATCH_RESULTS));
		return def == null ? defaults : def.getColumns();
	}

	public TableDefinition describeTable(TableRef2 table) throws SqlException {
		return find(table);
	}

	public void addRow(TableRef2 table, Vector values) throws SqlException {
		find(table).addRow(values);
		this.pending = true;
	}

	/** Adds a row given as an item: its values in the order of its column positions. */
	public void addRow(TableRef2 table, PropertyBag row) throws SqlException {
		TableDefinition def = find(table);
		Vector values = new Vector();
		java.util.HashMap index = row.getColumnIndex();
		for (ColumnInfo2 column : def.getColumns()) {
			Object pos = index == null ? null : index.get(column.getName().toLowerCase());
			if (pos == null && index != null) {
				pos = index.get(column.getName());
			}
			values.add(pos instanceof Integer ? row.getValue(((Integer) pos).intValue()) : row.getValue(column.getName()));
		}
		def.addRow(values);
		this.pending = true;
	}

	public void insertRow(TableRef2 table, PropertyBag row) throws SqlException {
		addRow(table, row);
	}

	public void clearTable(TableRef2 table) throws SqlException {
		find(table).clear();
	}

	public void drop(TableRef2 table) {
		this.tables.remove(keyOf(table));
	}

	public void release(TableRef2 table) {
		drop(table);
	}

	/** Whether rows were staged since the last commit. */
	public boolean isPending() {
		return this.pending;
	}

	public void commit() {
		this.pending = false;
	}

	public void reset() {
		this.tables.clear();
		this.pending = false;
	}

	public void close() {
		reset();
	}

	/** The request that reads a whole table. */
	public QueryRequest createRequest(TableRef2 table) throws Exception {
		ParsedStatement parsed = ParsedStatement.parse("SELECT * FROM " + table.getQuoted('[', ']'));
		return new QueryRequest(this.connection, new QueryStatement(parsed, 1));
	}

	/** The reader of the rows of a table. */
	public TableReader getReader(TableRef2 table) {
		return new TableReader(table);
	}

	/** Reads the rows of one table held in memory. */
	public class TableReader {
		private final TableRef2 table;

		TableReader(TableRef2 table) {
			this.table = table;
		}

		public ResultSetWrapper executeQuery(QueryRequest request, ColumnList2 parameters, int fetchSize)
				throws SqlException {
			TableDefinition def = find(this.table);
			return new EmptyResultBuilder(ProcedureRunner.this.connection, ProcedureRunner.this.connection)
					.setData(def.getColumns(), new Vector(def.getRows())).build();
		}
	}
}
