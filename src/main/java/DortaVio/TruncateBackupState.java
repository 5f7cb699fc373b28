package DortaVio;

/**
 * Keeps the rows of a cache table before it is truncated: they are copied to a backup table,
 * put back when the copy fails, and the backup is dropped when it succeeds.
 */
class TruncateBackupState extends AbstractBackupDropper {

	public TruncateBackupState(AbstractDbAccess dbAccess, LogWriter logWriter) {
		super(dbAccess, logWriter);
	}

	@Override
	public void createBackup(TableRef2 table) throws Exception {
		if (!hasFlag(FLAG_PRIMARY)) {
			return;
		}
		TableRef2 backup = backupTableName(table);
		TableOps.drop(connection, backup);
		connection.createTempTable(table, backup, true);
		TempTableHelper.copyTable(connection, table, backup);
		flags = FLAG_SECONDARY;
	}

	@Override
	public void restoreBackup(TableRef2 table) throws Exception {
		if (!hasFlag(FLAG_SECONDARY)) {
			return;
		}
		TableRef2 backup = backupTableName(table);
		TempTableHelper.truncateTable(connection, table);
		TempTableHelper.copyTable(connection, backup, table);
		TempTableHelper.dropTable(connection, backup);
		flags = FLAG_PRIMARY;
	}
}
