/*
 * Backs up a table by renaming it to a backup name, and restores it by renaming it back.
 * createBackup returns at once unless hasFlag(1) holds and sets flags to 2 after its rename.
 * restoreBackup returns unless hasFlag(2) holds and sets flags to 1 after renaming back.
 */
package DortaVio;

class TableBackupState extends AbstractBackupDropper {

  public TableBackupState(AbstractDbAccess dbAccess, LogWriter logWriter) {
    super(dbAccess, logWriter);
  }

  @Override
  public void createBackup(TableRef2 table) throws Exception {
    if (!hasFlag(1)) return;
    TableRef2 backup = backupTableName(table);
    //drop backup if exists
    try {
      // A failed drop of an old backup is only logged at level 5, and the rename still runs.
      TempTableHelper.dropTable((MetadataReader) connection, backup);
    } catch (Exception ignored) {
      if (logger != null)
        logger.log(5, "", "[ |Q-Id]\t[{2}|{3}] Unable to drop the table '{0}' for backup. Error: {1}", new String[]{table.getName(), StringUtils.describeError(ignored),
          "SQL ", "Transc"}, "SQL ", "Transc");
    }
    //rename table
    try {
      TempTableHelper.renameTable(connection, table, backup);
      // flags changes only after the rename succeeds; a failure is logged at level 2 and rethrown
      // with flags unchanged.
      flags = 2;
    } catch (Exception ex) {
      if (logger != null)
        logger.log(2, "", "[ |Q-Id]\t[{2}|{3}] Unable to rename the table '{0}' for backup. Error: {1}", new String[]{table.getName(), StringUtils.describeError(ex),
          "SQL ", "Transc"}, "SQL ", "Transc");
      throw ex;
    }
  }


  @Override
  public void restoreBackup(TableRef2 table) throws Exception {
    if (!hasFlag(2)) return;
    //drop table should it exist
    try {
      // Unlike in createBackup, a failed drop here is rethrown, so the backup is never renamed
      // when the drop failed.
      TempTableHelper.dropTable((MetadataReader) connection, table);
    } catch (Exception ex) {
      if (logger != null)
        logger.log(5, "", "[ |Q-Id]\t[{2}|{3}] Unable to drop the table '{0}' for restoration. Error: {1}", new String[]{table.getName(), StringUtils.describeError(ex),
          "SQL ", "Transc"}, "SQL ", "Transc");
      throw ex;
    }
    //recreate table via rename operation
    TableRef2 backup_table = backupTableName(table);
    try {
      TempTableHelper.renameTable(connection, backup_table, table);
      flags = 1;
    } catch (Exception ex) {
      if (logger != null)
        logger.log(2, "", "[ |Q-Id]\t[{2}|{3}] Unable to rename the backup table back to the table '{0}' for restoration. Error: {1}", new String[]{table.getName(), StringUtils.describeError(ex),
          "SQL ", "Transc"}, "SQL ", "Transc");
      throw ex;
    }
  }

}
