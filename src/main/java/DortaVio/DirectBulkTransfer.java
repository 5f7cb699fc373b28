package DortaVio;

import java.sql.PreparedStatement;
import java.util.List;

/**
 * Writes rows with the upsert statement of the cache database: a row of the same key is replaced.
 */
class DirectBulkTransfer extends BulkTransfer {
	public DirectBulkTransfer(AbstractDbAccess service, LogWriter logger, int batchSize) {
		super(service, logger, batchSize);
	}

	@Override
	protected PreparedStatement prepareStatement2(TableRef2 table, ColumnInfo2[] columns, Integer[] map,
			TransferOptions options) throws Exception {
		target = table;
		List<Integer> bound = parameterColumns(table, columns, map);
		ColumnInfo2[] written = new ColumnInfo2[bound.size()];
		for (int p = 0; p < written.length; p++) {
			written[p] = columns[bound.get(p)];
		}
		return service.prepareUpsert(table, written);
	}
}
