package DortaVio;

/**
 * Writes rows into a temporary table of the columns of the cache table, then merges it into the
 * cache table (rows of the same key are replaced) and drops it.
 */
class TempTableBulkTransfer extends BulkTransfer {
	public TempTableBulkTransfer(AbstractDbAccess service, LogWriter logger, int batchSize) {
		super(service, logger, batchSize);
	}

	@Override
	public ProcessingOptions transfer(ResultSetWrapper rset, TableRef2 table, ColumnInfo2[] columns, Integer[] map,
			TransferOptions options) throws Exception {
		String tempName = StringUtils.isNullOrEmpty(options.defaultValue) ? CacheTableSynchronizer.TEMP_TABLE_NAME
				: options.defaultValue;
		TableRef2 temp = new TableRef2(table.getCatalog(), table.getSchema(), table.getName() + "_" + tempName);
		service.createTempTable(table, temp, false);
		try {
			ProcessingOptions result = super.transfer(rset, temp, columns, map, options);
			service.mergeTable(table, temp);
			return result;
		} finally {
			try {
				TempTableHelper.dropTable(service, temp);
			} catch (Exception ex) {
				if (logger != null) {
					logger.log(2, "[ |Q-Id]\t[SQL |Bulk  ] ", "Unable to drop the temporary table " + temp.getName()
							+ ": " + StringUtils.describe(ex), "SQL ", "Bulk  ");
				}
			}
		}
	}
}
