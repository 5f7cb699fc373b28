package DortaVio;

/**
 * Writes rows with INSERT; rows that meet a row of the same key are kept for an update.
 */
class InsertOnlyTransfer extends BulkTransfer {
	public InsertOnlyTransfer(AbstractDbAccess service, LogWriter logger, int batchSize) {
		super(service, logger, batchSize);
	}
}
