package DortaVio;

import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Copies the rows of a reader into a table of a cache database with prepared statements sent in
 * batches. The subclasses are the ways rows are written: insert, upsert, update, delete, or
 * through a temporary table.
 *
 * <p>The map gives, for each column of the table, the index of that column in the columns
 * array, or -1 when it is not written; the value of a column is read from the reader's column of
 * the same name.</p>
 */
abstract class BulkTransfer {
	protected AbstractDbAccess service;
	protected LogWriter logger;
	protected int batchSize;
	protected CacheTableSynchronizer handler;
	/** The table written by the statement prepared last. */
	protected TableRef2 target;
	/** Rows that met a row of the same key, by their number: they are written again with an update. */
	private final HashMap<Integer, Object[]> rowKeys = new HashMap<Integer, Object[]>();

	public BulkTransfer(AbstractDbAccess service, LogWriter logger, int batchSize) {
		this.service = service;
		this.logger = logger;
		this.batchSize = batchSize < 1 ? 1000 : batchSize;
	}

	public void setHandler(CacheTableSynchronizer handler) {
		this.handler = handler;
	}

	public HashMap getRowKeys() {
		return rowKeys;
	}

	/**
	 * Writes the rows of the reader into the table.
	 * @return the outcome: rows written, time of the newest record
	 */
	public ProcessingOptions transfer(ResultSetWrapper rset, TableRef2 table, ColumnInfo2[] columns, Integer[] map,
			TransferOptions options) throws Exception {
		PreparedStatement pst = prepareStatement2(table, columns, map, options);
		try {
			return transferRows(pst, rset, columns, map, options);
		} finally {
			pst.close();
		}
	}

	/** The columns (indexes into the columns array) bound to the parameters, in their order. */
	protected List<Integer> parameterColumns(TableRef2 table, ColumnInfo2[] columns, Integer[] map) throws Exception {
		List<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < map.length; i++) {
			if (map[i] != null && map[i] != -1) {
				result.add(map[i]);
			}
		}
		return result;
	}

	/** The key columns of the table among the columns written (indexes into the columns array). */
	protected List<Integer> keyColumns(TableRef2 table, ColumnInfo2[] columns, Integer[] map) throws Exception {
		List<Integer> keys = new ArrayList<Integer>();
		List<String> primaryKeys = null;
		for (int index : mappedColumns(map)) {
			if (columns[index].isKey()) {
				keys.add(index);
			}
		}
		if (keys.isEmpty()) {
			primaryKeys = service.getPrimaryKeys(table.getCatalog(), table.getSchema(), table.getName());
			for (int index : mappedColumns(map)) {
				for (String key : primaryKeys) {
					if (key.equalsIgnoreCase(columns[index].getName())) {
						keys.add(index);
					}
				}
			}
		}
		if (keys.isEmpty()) {
			throw new SqlException("CacheException", "The table " + table.getName() + " has no key columns.");
		}
		return keys;
	}

	private static List<Integer> mappedColumns(Integer[] map) {
		List<Integer> result = new ArrayList<Integer>();
		for (Integer m : map) {
			if (m != null && m != -1) {
				result.add(m);
			}
		}
		return result;
	}

	protected String quote(String name) throws Exception {
		service.ensureConnected();
		return service.quoteIdentifier(name);
	}

	/** INSERT INTO table (columns) VALUES (?, ...). */
	protected String buildInsertSql(TableRef2 table, ColumnInfo2[] columns, Integer[] map, TransferOptions options)
			throws Exception {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int index : parameterColumns(table, columns, map)) {
			names.append(names.length() > 0 ? ", " : "").append(quote(columns[index].getName()));
			values.append(values.length() > 0 ? ", ?" : "?");
		}
		return "INSERT INTO " + TempTableHelper.qualify(service, table) + " (" + names + ") VALUES (" + values + ")";
	}

	protected PreparedStatement prepareStatement2(TableRef2 table, ColumnInfo2[] columns, Integer[] map,
			TransferOptions options) throws Exception {
		target = table;
		String sql = buildInsertSql(table, columns, map, options);
		if (logger != null) {
			logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] ", "Prepared: " + sql, "SQL ", "Bulk  ");
		}
		PreparedStatement pst = service.getConnection().prepareStatement(sql);
		if (options.timeoutSeconds > 0) {
			pst.setQueryTimeout(options.timeoutSeconds);
		}
		return pst;
	}

	/**
	 * Binds the values of each row of the reader and sends them in batches.
	 */
	protected ProcessingOptions transferRows(PreparedStatement pst, ResultSetWrapper rset, ColumnInfo2[] columns,
			Integer[] map, TransferOptions options) throws Exception {
		ColumnInfo2[] sourceColumns = rset.getColumns();
		List<Integer> bound = parameterColumns(target, columns, map);
		int[] sourceIndex = new int[bound.size()];
		for (int p = 0; p < sourceIndex.length; p++) {
			int index = bound.get(p);
			sourceIndex[p] = TempTableHelper.indexOfColumn(sourceColumns, columns[index].getName(), options.verbose);
			if (sourceIndex[p] < 0 && index < sourceColumns.length) {
				sourceIndex[p] = index;
			}
		}
		int timeColumn = -1;
		if (options instanceof ReplicateOptions && ((ReplicateOptions) options).localeName != null) {
			timeColumn = TempTableHelper.indexOfColumn(sourceColumns, ((ReplicateOptions) options).localeName, false);
		}
		ProcessingOptions result = new ProcessingOptions();
		List<Object[]> pending = new ArrayList<Object[]>();
		int rowNumber = 0;
		Comparable newest = null;
		while (rset.next()) {
			if (options.rowLimit > 0 && rowNumber >= options.rowLimit) {
				break;
			}
			Object[] values = new Object[sourceIndex.length];
			for (int p = 0; p < sourceIndex.length; p++) {
				int type = columns[bound.get(p)].getDataType();
				Object value = sourceIndex[p] < 0 ? null : rset.getValue(sourceIndex[p], type);
				if (value instanceof String && options.trimWhitespace) {
					value = ((String) value).trim();
				}
				values[p] = service.convertValue(value, type, 0);
			}
			if (timeColumn >= 0) {
				Object time = rset.getObject(timeColumn);
				if (time instanceof Comparable && (newest == null || newest.compareTo(time) < 0)) {
					newest = (Comparable) time;
				}
			}
			bind(pst, values, columns, bound);
			pst.addBatch();
			pending.add(values);
			rowNumber++;
			if (pending.size() >= batchSize) {
				result.rowCount += flush(pst, pending, columns, bound, rowNumber - pending.size());
			}
		}
		if (!pending.isEmpty()) {
			result.rowCount += flush(pst, pending, columns, bound, rowNumber - pending.size());
		}
		result.status = newest;
		return result;
	}

	private static void bind(PreparedStatement pst, Object[] values, ColumnInfo2[] columns, List<Integer> bound)
			throws SQLException {
		for (int p = 0; p < values.length; p++) {
			if (values[p] == null) {
				pst.setNull(p + 1, columns[bound.get(p)].getDataType());
			} else {
				pst.setObject(p + 1, values[p]);
			}
		}
	}

	/**
	 * Sends the batch; when it fails, sends its rows one by one, and keeps the rows that break a
	 * unique key (SQLSTATE class 23) to be updated afterwards.
	 */
	private int flush(PreparedStatement pst, List<Object[]> pending, ColumnInfo2[] columns, List<Integer> bound,
			int firstRow) throws Exception {
		int count;
		try {
			count = executeBatch(pst).rowCount;
		} catch (BatchUpdateException ex) {
			pst.clearBatch();
			count = 0;
			for (int i = 0; i < pending.size(); i++) {
				bind(pst, pending.get(i), columns, bound);
				try {
					count += Math.max(pst.executeUpdate(), 0);
				} catch (SQLException rowError) {
					String state = rowError.getSQLState();
					if (state == null || !state.startsWith("23")) {
						throw rowError;
					}
					rowKeys.put(firstRow + i, pending.get(i));
				}
			}
		}
		pending.clear();
		return count;
	}

	/** Sends the statements added to the batch; the outcome holds the rows written. */
	protected ProcessingOptions executeBatch(PreparedStatement pst) throws Exception {
		ProcessingOptions result = new ProcessingOptions();
		int[] counts = pst.executeBatch();
		for (int c : counts) {
			if (c > 0) {
				result.rowCount += c;
			} else if (c == Statement.SUCCESS_NO_INFO) {
				result.rowCount++;
			}
		}
		return result;
	}

	/** Turns auto-commit off so the transfer is one transaction; true when it was on. */
	protected boolean suspendAutoCommit() throws Exception {
		service.ensureConnected();
		if (service.getConnection().getAutoCommit()) {
			service.getConnection().setAutoCommit(false);
			return true;
		}
		return false;
	}

	protected void resumeAutoCommit() throws Exception {
		service.getConnection().setAutoCommit(true);
	}
}
