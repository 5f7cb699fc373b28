package DortaVio;

/**
 * Cache database dialect of SQLite (org.xerial sqlite-jdbc, org.sqlite.JDBC): "quoted" names, no schemas, LIMIT and OFFSET, dynamic types.
 */
class SqliteDialect2 extends DatabaseDialect
{
	public static final String DRIVER_CLASS_NAME = "org.sqlite.JDBC";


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
		return new SqliteDialect2();
	}

	@Override
	protected DatabaseDialect createInstance()
	{
		return createDriver();
	}

	@Override
	public String quotePattern()
	{
		return "\"%s\"";
	}

	@Override
	public String getIntegerType()
	{
		return "INTEGER";
	}

	@Override
	public String getBigIntType()
	{
		return "BIGINT";
	}

	@Override
	public String getDoubleType()
	{
		return "REAL";
	}

	@Override
	public String getStringType()
	{
		return "TEXT";
	}

	@Override
	public String getDateTimeType()
	{
		return "DATETIME";
	}

	@Override
	public String getBlobType()
	{
		return "BLOB";
	}

	@Override
	public String getClobType()
	{
		return "TEXT";
	}

	@Override
	public String getVarcharType()
	{
		return "VARCHAR(255)";
	}

	@Override
	public String getNumberType(boolean isUnsigned, int size)
	{
		return "INTEGER";
	}

	@Override
	public String autoIncrementClause()
	{
		return " INTEGER Primary Key AUTOINCREMENT ";
	}

	@Override
	protected int getMaxPrecision()
	{
		return 38;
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
		String table = quoteIdentifier(tableName);
		if (false && schemaName != null && schemaName.length() > 0)
		{
			table = quoteIdentifier(schemaName) + "." + table;
		}
		return "SELECT * FROM " + table + " LIMIT 0";
	}

	@Override
	public boolean supportsCatalogs()
	{
		return false;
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
