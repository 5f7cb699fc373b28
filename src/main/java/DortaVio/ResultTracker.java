package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Keeps the rows a statement that changed a table gave back (such as the values the source
 * generated for the inserted rows) as the LastResultInfo table of the connection's procedure
 * runner, where the driver reads them afterwards.
 */
final class ResultTracker {
	private final Connection2 connection;

	ResultTracker(Connection2 connection) {
		this.connection = connection;
	}

	/**
	 * Replaces the LastResultInfo table with the rows of the result of a statement on a table; a
	 * result without columns (an update count only) leaves no table.
	 */
	void record(TableRef2 table, ParsedStatement statement, ResultSetWrapper result) throws Exception {
		ProcedureRunner runner = this.connection.getProcedureRunner();
		runner.drop(ProcedureRunner.DEFAULT_TABLE);
		ColumnInfo2[] columns = result == null ? null : result.getColumns();
		if (columns == null || columns.length == 0) {
			return;
		}
		runner.createTable(ProcedureRunner.DEFAULT_TABLE, columns);
		while (result.next()) {
			Vector values = new Vector();
			for (int i = 0; i < columns.length; i++) {
				values.add(result.getObject(i));
			}
			runner.addRow(ProcedureRunner.DEFAULT_TABLE, values);
		}
	}

	/**
	 * Replaces the LastResultInfo table with the rows a request on a table gave back, with a column for
	 * each name the rows have and the affected row count in AffectedRows; no rows leave no table.
	 */
	void store(TableRef2 table, String requestObject, List<PropertyBag> rows, int affectedRows) throws SqlException {
		ProcedureRunner runner = this.connection.getProcedureRunner();
		runner.drop(ProcedureRunner.DEFAULT_TABLE);
		if (rows == null || rows.isEmpty()) {
			return;
		}
		List<String> names = new ArrayList<String>();
		names.add("AffectedRows");
		for (PropertyBag row : rows) {
			for (String name : row.getKeys()) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		String tableName = table == null ? null : table.getTable();
		ColumnInfo2[] columns = new ColumnInfo2[names.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new ColumnInfo2(i, tableName, null, names.get(i), names.get(i), i == 0 ? java.sql.Types.INTEGER : java.sql.Types.VARCHAR, 4000);
		}
		runner.createTable(ProcedureRunner.DEFAULT_TABLE, columns);
		for (PropertyBag row : rows) {
			Vector values = new Vector();
			values.add(Integer.valueOf(affectedRows));
			for (int i = 1; i < columns.length; i++) {
				values.add(row.getValue(names.get(i)));
			}
			runner.addRow(ProcedureRunner.DEFAULT_TABLE, values);
		}
	}
}
