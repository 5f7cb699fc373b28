package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes rows with UPDATE ... WHERE the key columns match: the values of the other columns,
 * then the key values.
 */
class UpdateTransfer extends BulkTransfer {
	public UpdateTransfer(AbstractDbAccess service, LogWriter logger, int batchSize) {
		super(service, logger, batchSize);
	}

	@Override
	protected List<Integer> parameterColumns(TableRef2 table, ColumnInfo2[] columns, Integer[] map) throws Exception {
		List<Integer> keys = keyColumns(table, columns, map);
		List<Integer> result = new ArrayList<Integer>();
		for (int index : super.parameterColumns(table, columns, map)) {
			if (!keys.contains(index)) {
				result.add(index);
			}
		}
		result.addAll(keys);
		return result;
	}

	@Override
	protected String buildInsertSql(TableRef2 table, ColumnInfo2[] columns, Integer[] map, TransferOptions options)
			throws Exception {
		List<Integer> keys = keyColumns(table, columns, map);
		StringBuilder set = new StringBuilder();
		StringBuilder where = new StringBuilder();
		for (int index : parameterColumns(table, columns, map)) {
			String name = quote(columns[index].getName());
			if (keys.contains(index)) {
				where.append(where.length() > 0 ? " AND " : "").append(name).append(" = ?");
			} else {
				set.append(set.length() > 0 ? ", " : "").append(name).append(" = ?");
			}
		}
		if (set.length() == 0) {
			throw new SqlException("CacheException", "The table " + table.getName() + " has no columns to update.");
		}
		return "UPDATE " + TempTableHelper.qualify(service, table) + " SET " + set + " WHERE " + where;
	}
}
