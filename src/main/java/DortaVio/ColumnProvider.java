package DortaVio;

/**
 * The column definitions of the result of SHOW [FULL] COLUMNS.
 */
final class ColumnProvider
{
	private static final String[] NAMES = {"Field", "Type", "Null", "Key", "Default", "Extra"};
	private static final String[] FULL_NAMES = {"Field", "Type", "Collation", "Null", "Key", "Default", "Extra", "Privileges", "Comment"};

	private ColumnProvider()
	{
	}

	/**
	 * @param full true for SHOW FULL COLUMNS
	 */
	public static ColumnMetadata[] getColumns(boolean full)
	{
		String[] names = full ? FULL_NAMES : NAMES;
		ColumnMetadata[] cols = new ColumnMetadata[names.length];
		for (int i = 0; i < names.length; i++)
		{
			cols[i] = new ColumnMetadata("information_schema", "COLUMNS", "COLUMNS", names[i], names[i].toUpperCase(), 33, 192,
					ColumnMetadata.MYSQL_TYPE_VAR_STRING, 0, 0);
		}
		return cols;
	}
}
