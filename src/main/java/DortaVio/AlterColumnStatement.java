package DortaVio;

/**
 * Concrete subclass of <code>SchemaChangeBase</code> for "ALTER COLUMN"
 * schema modifications.
 */
public final class AlterColumnStatement extends SchemaChangeBase
{

  /**
   * Creates a new instance of this class.
   * @param columns a list containing the column definitions.
   */
  public AlterColumnStatement(ColumnList<ColumnMeta2> columns)
  {
    // Fixes the change type to ALTER_COLUMN; the three trailing flags are always false.
    super(SchemaChangeType.ALTER_COLUMN, columns, false, false, false);
  }

}
