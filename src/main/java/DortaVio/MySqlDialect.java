package DortaVio;

/**
 * Cache database dialect of MySQL (Connector/J), and the base of the MariaDB and Cloud SQL drivers:
 * backquoted names, LIMIT and OFFSET, no schemas (databases are catalogs).
 */
class MySqlDialect extends DatabaseDialect
{
	public static final String DRIVER_CLASS_NAME = "com.mysql.jdbc.Driver";

	/** The JDBC driver class of the dialect. */
	public String getDriverName()
	{
		return DRIVER_CLASS_NAME;
	}

	@Override
	public String defaultDriverClassName()
	{
		return getDriverName();
	}

	protected DatabaseDialect createDriver()
	{
		return new MySqlDialect();
	}

	@Override
	protected DatabaseDialect createInstance()
	{
		return createDriver();
	}

	@Override
	public String quotePattern()
	{
		return "`%s`";
	}

	@Override
	public String getIntegerType()
	{
		return "INT";
	}

	@Override
	public String getBigIntType()
	{
		return "BIGINT";
	}

	@Override
	public String getDoubleType()
	{
		return "DOUBLE";
	}

	@Override
	public String getStringType()
	{
		return "LONGTEXT";
	}

	@Override
	public String getDateTimeType()
	{
		return "DATETIME(3)";
	}

	@Override
	public String getBlobType()
	{
		return "LONGBLOB";
	}

	@Override
	public String getClobType()
	{
		return "LONGTEXT";
	}

	@Override
	public String getVarcharType()
	{
		return "VARCHAR(255)";
	}

	@Override
	public String getNumberType(boolean isUnsigned, int size)
	{
		String type;
		if (size <= 1)
		{
			type = "TINYINT";
		}
		else if (size <= 2)
		{
			type = "SMALLINT";
		}
		else if (size <= 4)
		{
			type = "INT";
		}
		else
		{
			type = "BIGINT";
		}
		return isUnsigned ? type + " UNSIGNED" : type;
	}

	@Override
	public String autoIncrementClause()
	{
		return " INTEGER PRIMARY KEY AUTO_INCREMENT ";
	}

	@Override
	protected int getMaxPrecision()
	{
		return 65;
	}

	@Override
	protected int getMaxScale()
	{
		return 30;
	}

	@Override
	public boolean supportsSchemas()
	{
		return false;
	}

	@Override
	public boolean supportsLimit()
	{
		return true;
	}

	@Override
	public boolean supportsOffset()
	{
		return true;
	}

	/** A query that reads no row of the table: it gives the table's columns. */
	@Override
	public String buildSql(String schemaName, String tableName) throws Exception
	{
		return "SELECT * FROM " + quoteIdentifier(tableName) + " LIMIT 0";
	}

	/** Writes a statement of the engine in the dialect: its quotes, parameters, LIMIT and column types. */
	@Override
	public String render(ParsedStatement statement) throws Exception
	{
		ExpressionFormatter formatter = ExpressionFormatter.forDialect("Sqlite");
		formatter.setIdentifierRules(getTypeInfo());
		formatter.setTypeDialect(this);
		return formatter.format(statement.getStatement());
	}
}
