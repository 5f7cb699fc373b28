package DortaVio;

/**
 * The MySQL column definitions of results: of a result set of the engine, and of the values the
 * server gives itself (a function, a variable).
 */
final class ResultMetadata
{
	/** The result of SELECT DATABASE(). */
	public static final ColumnMetadata[] DATABASE_COLUMNS = {
		new ColumnMetadata("", "", "", "DATABASE()", "", 33, 102, ColumnMetadata.MYSQL_TYPE_VAR_STRING, 0, 31)
	};

	/** A result without columns. */
	public static final ColumnMetadata[] EMPTY_COLUMNS = new ColumnMetadata[0];

	private ResultMetadata()
	{
	}

	/**
	 * The columns of a result set of the engine.
	 *
	 * @param reader the result set
	 * @param maxRows the most rows sent (not used for the definitions)
	 */
	public static ColumnMetadata[] describe(ResultSetWrapper reader, int maxRows) throws Exception
	{
		ColumnInfo2[] cols = reader.getColumns();
		ColumnMetadata[] out = new ColumnMetadata[cols.length];
		for (int i = 0; i < cols.length; i++)
		{
			ColumnInfo2 c = cols[i];
			int type = ColumnMetadata.toMySqlType(c.getDataType());
			boolean text = type == ColumnMetadata.MYSQL_TYPE_VAR_STRING;
			String label = c.getLabel() == null ? c.getColumnName() : c.getLabel();
			out[i] = new ColumnMetadata("", c.getTableName(), c.getTableName(), label, c.getColumnName(), text ? 33 : 63,
					(long) Math.max(1, c.getColumnSize()) * (text ? 3 : 1), type,
					(c.isNullable() ? 0 : ColumnMetadata.NOT_NULL_FLAG) | (text ? 0 : ColumnMetadata.BINARY_FLAG),
					type == ColumnMetadata.MYSQL_TYPE_NEWDECIMAL ? c.getScale() : (text ? 31 : 0));
		}
		return out;
	}

	/**
	 * The column of a function the server answers (USER(), VERSION(), LAST_INSERT_ID()).
	 */
	public static ColumnMetadata[] describeFunction(String functionName)
	{
		boolean number = FunctionNames.LAST_INSERT_ID.equalsIgnoreCase(functionName) || FunctionNames.IDENTITY.equalsIgnoreCase(functionName);
		String name = functionName.startsWith("@") ? functionName : functionName + "()";
		return new ColumnMetadata[]{number
			? new ColumnMetadata("", "", "", name, "", 63, 21, ColumnMetadata.MYSQL_TYPE_LONGLONG, ColumnMetadata.BINARY_FLAG, 0)
			: new ColumnMetadata("", "", "", name, "", 33, 231, ColumnMetadata.MYSQL_TYPE_VAR_STRING, 0, 31)};
	}

	/**
	 * The column of a system variable (@@name).
	 */
	public static ColumnMetadata[] describeVariable(String name, int maxRows)
	{
		String label = name.startsWith("@") ? name : "@@" + name;
		return new ColumnMetadata[]{new ColumnMetadata("", "", "", label, "", 33, 3072, ColumnMetadata.MYSQL_TYPE_VAR_STRING, 0, 31)};
	}
}
