package DortaVio;

import java.util.List;

/**
 * Deletes from the cache table the rows of the reader (the rows deleted at the source), by their
 * key columns.
 */
class RowByRowTransfer extends BulkTransfer {
	public RowByRowTransfer(AbstractDbAccess service, LogWriter logger, int batchSize) {
		super(service, logger, batchSize);
	}

	@Override
	protected List<Integer> parameterColumns(TableRef2 table, ColumnInfo2[] columns, Integer[] map) throws Exception {
		return keyColumns(table, columns, map);
	}

	@Override
	protected String buildInsertSql(TableRef2 table, ColumnInfo2[] columns, Integer[] map, TransferOptions options)
			throws Exception {
		StringBuilder where = new StringBuilder();
		for (int index : parameterColumns(table, columns, map)) {
			where.append(where.length() > 0 ? " AND " : "").append(quote(columns[index].getName())).append(" = ?");
		}
		return "DELETE FROM " + TempTableHelper.qualify(service, table) + " WHERE " + where;
	}
}
