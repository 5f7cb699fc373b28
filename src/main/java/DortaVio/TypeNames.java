package DortaVio;

/**
 * MySQL type names of JDBC types, as SHOW COLUMNS and INFORMATION_SCHEMA give them.
 */
final class TypeNames
{
	private TypeNames()
	{
	}

	/**
	 * The MySQL type of a java.sql.Types value ("varchar(255)", "int").
	 *
	 * @param sqlType the JDBC type
	 * @param size the column size
	 * @param withSize whether the size is written for the types that have one
	 */
	public static String toMySqlType(int sqlType, int size, boolean withSize)
	{
		String name;
		boolean sized = false;
		switch (sqlType)
		{
			case java.sql.Types.BIT:
			case java.sql.Types.BOOLEAN:
				name = "bit";
				break;
			case java.sql.Types.TINYINT:
				name = "tinyint";
				break;
			case java.sql.Types.SMALLINT:
				name = "smallint";
				break;
			case java.sql.Types.INTEGER:
				name = "int";
				break;
			case java.sql.Types.BIGINT:
				name = "bigint";
				break;
			case java.sql.Types.REAL:
			case java.sql.Types.FLOAT:
				name = "float";
				break;
			case java.sql.Types.DOUBLE:
				name = "double";
				break;
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				name = "decimal";
				sized = true;
				break;
			case java.sql.Types.DATE:
				name = "date";
				break;
			case java.sql.Types.TIME:
				name = "time";
				break;
			case java.sql.Types.TIMESTAMP:
				name = "datetime";
				break;
			case java.sql.Types.CHAR:
			case java.sql.Types.NCHAR:
				name = "char";
				sized = true;
				break;
			case java.sql.Types.BINARY:
				name = "binary";
				sized = true;
				break;
			case java.sql.Types.VARBINARY:
				name = "varbinary";
				sized = true;
				break;
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.BLOB:
				name = "longblob";
				break;
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.LONGNVARCHAR:
			case java.sql.Types.CLOB:
			case java.sql.Types.NCLOB:
				name = "longtext";
				break;
			default:
				name = "varchar";
				sized = true;
				break;
		}
		if (sized && withSize)
		{
			if (size <= 0 && name.equals("varchar"))
			{
				size = 255;
			}
			if (size > 0)
			{
				return name + "(" + size + ")";
			}
		}
		return name;
	}

	/**
	 * See {@link #toMySqlType}.
	 */
	public static String build(int sqlType, int size, boolean withSize)
	{
		return toMySqlType(sqlType, size, withSize);
	}
}
