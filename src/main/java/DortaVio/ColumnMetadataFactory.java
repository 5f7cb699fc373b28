package DortaVio;

/**
 * Makes the MySQL column definition of a row of SHOW COLUMNS (TableName, ColumnName, DataType,
 * ColumnSize, IsNullable, IsKey).
 */
final class ColumnMetadataFactory
{
	private ColumnMetadataFactory()
	{
	}

	/**
	 * @param row the column's row
	 * @param encoding the collation id of text columns
	 * @param defaultSize the bytes of a character
	 */
	public static ColumnMetadata create(ResultRow row, int encoding, int defaultSize)
	{
		String table = row.get("TableName");
		String name = row.get("ColumnName");
		int sqlType = StringUtils.parseInt(row.get("DataType"), java.sql.Types.VARCHAR);
		int size = StringUtils.parseInt(row.get("ColumnSize"), 0);
		int type = ColumnMetadata.toMySqlType(sqlType);
		boolean text = type == ColumnMetadata.MYSQL_TYPE_VAR_STRING;
		int flags = ("false".equalsIgnoreCase(row.get("IsNullable")) ? ColumnMetadata.NOT_NULL_FLAG : 0)
				| ("true".equalsIgnoreCase(row.get("IsKey")) ? ColumnMetadata.PRI_KEY_FLAG : 0)
				| (text ? 0 : ColumnMetadata.BINARY_FLAG);
		long length = text ? (long) Math.max(1, size) * Math.max(1, defaultSize) : Math.max(1, size);
		return new ColumnMetadata("", table, table, name, name, text ? encoding : 63, length, type, flags, 0);
	}
}
