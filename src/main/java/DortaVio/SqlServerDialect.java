package DortaVio;

/**
 * Cache database dialect of Microsoft SQL Server (mssql-jdbc), and the base of the jTDS driver: [bracketed] names, schemas, TOP instead of LIMIT.
 */
class SqlServerDialect extends DatabaseDialect
{
	public static final String DRIVER_CLASS_NAME = "com.microsoft.sqlserver.jdbc.SQLServerDriver";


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
		return new SqlServerDialect();
	}

	@Override
	protected DatabaseDialect createInstance()
	{
		return createDriver();
	}

	/** Uses another JDBC driver class for the same dialect. */
	public void setDriverClass(String driverClass)
	{
		setDriverClassName(driverClass);
	}

	@Override
	public String quotePattern()
	{
		return "[%s]";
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
		return "FLOAT";
	}

	@Override
	public String getStringType()
	{
		return "NVARCHAR(MAX)";
	}

	@Override
	public String getDateTimeType()
	{
		return "DATETIME2";
	}

	@Override
	public String getBlobType()
	{
		return "VARBINARY(MAX)";
	}

	@Override
	public String getClobType()
	{
		return "NVARCHAR(MAX)";
	}

	@Override
	public String getVarcharType()
	{
		return "NVARCHAR(255)";
	}

	@Override
	public String getNumberType(boolean isUnsigned, int size)
	{
		if (size <= 1)
		{
			return isUnsigned ? "TINYINT" : "SMALLINT";
		}
		if (size <= 2)
		{
			return "SMALLINT";
		}
		return size <= 4 ? "INT" : "BIGINT";
	}

	@Override
	public String autoIncrementClause()
	{
		return " INT IDENTITY(1,1) PRIMARY KEY ";
	}

	@Override
	protected int getMaxPrecision()
	{
		return 38;
	}

	@Override
	public boolean supportsSchemas()
	{
		return true;
	}

	@Override
	public boolean supportsLimit()
	{
		return false;
	}

	@Override
	public boolean supportsOffset()
	{
		return false;
	}

	/** A query that reads no row of the table: it gives the table's columns. */
	@Override
	public String buildSql(String schemaName, String tableName) throws Exception
	{
		String table = quoteIdentifier(tableName);
		if (true && schemaName != null && schemaName.length() > 0)
		{
			table = quoteIdentifier(schemaName) + "." + table;
		}
		return "SELECT TOP 0 * FROM " + table;
	}

	@Override
	public String getDefaultSchema() throws Exception
	{
		return "dbo";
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
