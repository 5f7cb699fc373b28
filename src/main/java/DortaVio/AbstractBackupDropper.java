/*
 * Base for helpers that create, restore and drop a backup copy of a table. The backup lives in the
 * same catalog and schema, under the base name plus a fixed suffix. The flags start at
 * FLAG_PRIMARY. dropBackup acts only when FLAG_SECONDARY is set, and resets flags to FLAG_PRIMARY
 * after a successful drop. A failed drop is logged when a logger exists and is not rethrown.
 */
package DortaVio;

abstract class AbstractBackupDropper
{
  public static final int FLAG_PRIMARY = 1;
  public static final int FLAG_SECONDARY = 2;

  protected AbstractDbAccess connection;
  protected LogWriter logger;
  protected int flags = 0;

  public AbstractBackupDropper(AbstractDbAccess connection, LogWriter logger)
  {
    this.connection = connection;
    this.logger = logger;
    flags = AbstractBackupDropper.FLAG_PRIMARY;
  }
  
  public abstract void createBackup(TableRef2 fullname) throws Exception;
  public abstract void restoreBackup(TableRef2 fullname) throws Exception;

  public void dropBackup(TableName fullname) 
  {
    if (!hasFlag(FLAG_SECONDARY)) return;

    TableName backupTable = backupTableName(fullname);
    try
    {
      // drop the backup table
      TempTableHelper.dropTable(connection, backupTable);
      flags = AbstractBackupDropper.FLAG_PRIMARY;
    }
    catch (Exception ex)
    {
      if (logger != null)
      {
        logger.log(2, "", "[ |Q-Id]\t[{2}|{3}] Unable to drop the backup table of '{0}'. Error: {1}", new String[]{fullname.getDisplayName(), StringUtils.describe(ex), "SQL ", "Transc"}, "SQL ", "Transc");
      }
    }  
  }

  public boolean hasFlag(int flagValue)
  {
    // This is a bitwise test that is true when any bit of flagValue is set in flags; for example,
    // flags 3 tested with 2 gives 2, which is greater than 0.
    return (flagValue & flags) > 0;
  }

  protected static TableRef2 backupTableName(TableName fullname)
  {
    return new TableRef2(fullname.getCatalog(), fullname.getSchema(), fullname.getBaseName() + "(cdata_backup_table)");
  }
}
