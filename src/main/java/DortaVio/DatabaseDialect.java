/*
 * Maps JDBC driver class names to SQL dialect objects and supplies what each dialect needs to
 * connect, name column types, quote identifiers and render parsed statements. forConnectionString
 * looks a name up in a static registry of prototypes, ignoring case, and asks the match for an
 * instance through createInstance. Unknown names fall back to generic dialects. Subclasses fill in
 * the abstract type names and feature flags. getTypeInfo folds several of these into one
 * IdentifierQuoter, cached per instance, which render reads; getPrimaryKeys2 reads the
 * case-folding flags directly.
 */
package DortaVio;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public abstract class DatabaseDialect
{
	public static final String COLUMN_NAME_KEY = "COLUMN_NAME";
	/**
	 * Keys are stored upper-cased and lookups upper-case the input, so matching ignores case. A
	 * put on an existing key replaces the earlier value, so the last put for a key is the one
	 * found.
	 */
	private static final Hashtable<String, DatabaseDialect> DRIVER_REGISTRY = new Hashtable<String, DatabaseDialect>();
	static final DerbyDialect derbyDialect = new DerbyDialect();
	static final CloudSqlDriver cloudSqlDialect = new CloudSqlDriver();
	static final SqlServerDialect sqlServerDialect = new SqlServerDialect();
	static final SqliteDialect2 sqliteDialect = new SqliteDialect2();
	static final MySqlDialect mysqlDialect = new MySqlDialect();
	static final ConnectorMySqlDialect connectorMySqlDialect = new ConnectorMySqlDialect();
	static final OracleDialect oracleDialect = new OracleDialect();
	static final OracleDialect oracleDialect2 = new OracleDialect("oracle.jdbc.OracleDriver");
	static final OracleDialect oracleDialect3 = new OracleDialect("oracle.jdbc.OracleDriver");
	static final OracleJdbcDialect oracleJdbcDialect = new OracleJdbcDialect();
	static final JdbcOdbcDialect jdbcOdbcDialect = new JdbcOdbcDialect();
	static final PostgresDialect postgresDialect = new PostgresDialect();
	static final Db2Dialect db2Dialect = new Db2Dialect();
	static final MariaDbDriverInfo mariaDbDialect = new MariaDbDriverInfo();
	static final ConnectorMariaDbDialect connectorMariaDbDialect = new ConnectorMariaDbDialect();

	static
	{
		DRIVER_REGISTRY.put("org.apache.derby.jdbc.EmbeddedDriver".toUpperCase(), derbyDialect);
		DRIVER_REGISTRY.put("org.apache.derby.jdbc.ClientDriver".toUpperCase(), derbyDialect);
		DRIVER_REGISTRY.put("com.google.cloud.sql.Driver".toUpperCase(), cloudSqlDialect);
		DRIVER_REGISTRY.put("com.amazon.redshift.jdbc.Driver".toUpperCase(), new RedshiftDialect());
		DRIVER_REGISTRY.put("net.sourceforge.jtds.jdbc.Driver".toUpperCase(), new JtdsDriver());
		DRIVER_REGISTRY.put("redshift".toUpperCase(), new RedshiftDialect());	
		DRIVER_REGISTRY.put("cdata.jdbc.redshift.RedshiftDriver".toUpperCase(), new RedshiftDriver());	
		DRIVER_REGISTRY.put("com.microsoft.sqlserver.jdbc.SQLServerDriver".toUpperCase(), sqlServerDialect);
		DRIVER_REGISTRY.put("org.sqlite.JDBC".toUpperCase(), sqliteDialect);
		DRIVER_REGISTRY.put("com.mysql.jdbc.Driver".toUpperCase(), mysqlDialect);
		DRIVER_REGISTRY.put("cdata.jdbc.mysql.MySQLDriver".toUpperCase(), connectorMySqlDialect);
		DRIVER_REGISTRY.put("oracle.jdbc.OracleDriver".toUpperCase(), oracleDialect);
		DRIVER_REGISTRY.put("oracle.jdbc.OracleDriver".toUpperCase(), oracleDialect2);
		DRIVER_REGISTRY.put("oracle.jdbc.OracleDriver".toUpperCase(), oracleDialect3);
		DRIVER_REGISTRY.put("oracle.jdbc.driver.OracleDriver".toUpperCase(), oracleJdbcDialect);
		DRIVER_REGISTRY.put("sun.jdbc.odbc.JdbcOdbcDriver".toUpperCase(), jdbcOdbcDialect);
		DRIVER_REGISTRY.put("org.postgresql.Driver".toUpperCase(), postgresDialect);
		DRIVER_REGISTRY.put("com.ibm.db2.jcc.DB2Driver".toUpperCase(), db2Dialect);
		DRIVER_REGISTRY.put("org.mariadb.jdbc.Driver".toUpperCase(), mariaDbDialect);
		DRIVER_REGISTRY.put("cdata.jdbc.postgresql.PostgreSQLDriver".toUpperCase(), new ConnectorPostgresDialect());
		DRIVER_REGISTRY.put("cdata.jdbc.mariadb.MariaDBDriver".toUpperCase(), connectorMariaDbDialect);
		DRIVER_REGISTRY.put("cdata.jdbc.db2.DB2Driver".toUpperCase(), new ConnectorDb2Dialect());
	}
	
	
	private IdentifierQuoter cachedInfo;
	private boolean customFlag = false;
	private String[] driverAliases = new String[0];
	private String driverClassName;
	
	public DatabaseDialect()
	{
		
	}
	
	/**
	 * Loads the driver class by name and calls its connect method directly with an empty
	 * Properties, so every setting must be in the connection string. A null or empty string is
	 * rejected before any class is loaded.
	 */
	public Connection connect(String connString, ClassLoader classLoader) throws SQLException
	{
		if(connString == null || connString.length() <= 0)
		{
			throw new DatabaseException(ExceptionFactory.format("[{0}]: The connection string cannot be empty",
				new Object[]{getDriverClassName()}));
		}
		
		Driver driver = null;
		
		try 
		{
			// With no loader, Class.forName is used; an object that is not a Driver leaves driver
			// null, which the next block turns into the "could not found" error. With a loader, a
			// non-Driver fails the cast and the catch below wraps it.
			if(classLoader == null)
			{
				Object driverObject = Class.forName(getDriverClassName()).newInstance();
				
				if(driverObject != null && driverObject instanceof Driver)
				{
					driver = (Driver)driverObject;
				}
			}
			else
			{
				driver = (Driver)classLoader.loadClass(getDriverClassName()).newInstance();
			}
		} 
		catch (Exception ex) 
		{
			throw new DatabaseException(ExceptionFactory.format("Unable to load the appropriate driver [{0}]. Details: {1}",
				new Object[]{getDriverClassName(), ex.getMessage()}));
		}
		
		try
		{
			if (driver == null)
			{
				throw new DatabaseException(ExceptionFactory.format("Unable to load the appropriate driver [{0}]. Details: {1}",
						new Object[] { getDriverClassName(), "The driver class could not found." }));
			}
			return driver.connect(connString, new Properties());
		}
		catch (SQLException ex)
		{
			// A driver message that echoes the connection string gets it replaced with a
			// placeholder, keeping the SQL state, error code and cause. Other SQLExceptions are
			// rethrown unchanged.
			if (ex.getMessage().contains(connString))
			{
				throw new SQLException(ex.getMessage().replace(connString, "{Your Connection String}"), 
							ex.getSQLState(), ex.getErrorCode(), ex.getCause());
			}
			throw ex;
		}
	}
	
	
	/**
	 * Whenever no non-empty name has been set, falls back to defaultDriverClassName and stores the
	 * result, so later calls reuse it.
	 */
	public String getDriverClassName()
	{
		if(driverClassName == null || driverClassName.length() <= 0)
		{
			driverClassName = defaultDriverClassName();
		}
		
		if(driverAliases.length > 0)
		{
		}
		
		return driverClassName;
	}
	
	public void setDriverClassName(String driverClassName)
	{
		this.driverClassName = driverClassName;
	}
	

	public abstract String defaultDriverClassName();
	
	/**
	 * A null argument is ignored and the previous aliases are kept.
	 */
	public void setAliases(String[] aliases)
	{
		if(aliases != null)
		{
			this.driverAliases = aliases;
		}
	}
	
	/**
	 * Format string used by quoteValue, where %s receives the identifier; the base pattern turns
	 * abc into abc wrapped in double quotes.
	 */
	public String quotePattern()
	{
		return "\"%s\"";
	}
	
	public Object convertValue(Object value, int sqlType) throws SQLException
	{
		return value;
	}
	
	public int mapType(int sqlType)
	{
		return sqlType;
	}
	
	
	public DialectSupport getFormatter()
	{
		return null;
	}
	
	
	public abstract String getIntegerType();
	
	public abstract String getBigIntType();
	
	public abstract String getDoubleType();
	
	public abstract String getStringType();
	
	public abstract String getDateTimeType();
	
	/**
	 * Clamps in this order: precision to 1..getMaxPrecision, scale to 0..getMaxScale, then scale
	 * down to precision. With both maxima at 38, decimalType(0, -3) gives decimal(1, 0) and
	 * decimalType(5, 9) gives decimal(5, 5).
	 */
	public String decimalType(int precision, int scale)
	{
		if(precision < 1)
		{
			precision = 1;
		}
		
		if(precision > getMaxPrecision())
		{
			precision = getMaxPrecision();
		}
		
		if(scale < 0)
		{
			scale = 0;
		}
		
		if(scale > getMaxScale())
		{
			scale = getMaxScale();
		}
		
		if(scale > precision)
		{
			scale = precision;
		}
		
		return "decimal(" + precision + ", " + scale + ")";
	}
	
	public String autoIncrementClause()
	{
		return " INTEGER Primary Key AUTOINCREMENT ";
	}


	protected abstract int getMaxPrecision();
	
	/**
	 * Defaults to the precision limit, so scale is bounded only by precision unless a subclass
	 * narrows it.
	 */
	protected int getMaxScale()
	{
		return getMaxPrecision();
	}

	
	

	public String getIdentifierQuote()
	{
		return getClobType();
	}

	
	public abstract String getBlobType();
	
	public abstract String getClobType();
	
	public abstract String getVarcharType();
	
	
	public abstract String getNumberType(boolean isUnsigned, int size);
	
	
	public abstract boolean supportsSchemas();
	
	public abstract boolean supportsLimit();
	
	public abstract boolean supportsOffset();
	
	
	public boolean supportsCatalogs()
	{
		return true;
	}
	
	public boolean supportsTransactions()
	{
		return true;
	}
	
	
	public boolean supportsBatch()
	{
		return true;
	}
	
	
	public abstract String buildSql(String schemaName, String tableName) throws Exception;

	
	public boolean usesUpperCaseNames()
	{
		return false;
	}
	
	public boolean usesLowerCaseNames()
	{
		return false;
	}
	
	
	/**
	 * Built once from the overridable quoting and feature methods and then cached. Later results
	 * from those methods are not picked up unless setTypeInfo replaces the cached object.
	 */
	public IdentifierQuoter getTypeInfo()
	{
		if(cachedInfo == null)
		{
			cachedInfo = new IdentifierQuoter(quotePattern(), 
				getParameterMarker(), supportsSchemas(), supportsLimit(), supportsOffset(), usesUpperCaseNames(),
				usesLowerCaseNames(), false);
		}
		
		return cachedInfo;
	}
	
	
	public boolean supportsCaseSensitive()
	{
		return true;
	}
	
	public void setTypeInfo(IdentifierQuoter typeInfo)
	{
		this.cachedInfo = typeInfo;
	}
	
	
	public String getParameterMarker()
	{
		return "?";
	}
	
	public void setCustomFlag(boolean flag)
	{
		this.customFlag = flag;
	}
	
	public boolean isCustomFlag()
	{
		return this.customFlag;
	}

	/**
	 * Dialects that fold identifier case look the table up by its raw name in upper or lower case;
	 * others use getTableName as is. Column names come back in the order of the driver's
	 * getPrimaryKeys result, and a table with no key yields an empty array.
	 */
	public String[] getPrimaryKeys2(Connection conn, TableRef2 table) throws SQLException
	{
		String tableName = table.getTableName();
		
		if(usesUpperCaseNames())
		{
			tableName = table.getRawName().toUpperCase();
		}
		else if(usesLowerCaseNames())
		{
			tableName = table.getRawName().toLowerCase();
		}
		
		DatabaseMetaData meta = conn.getMetaData();
		ResultSet keys = meta.getPrimaryKeys(table.getCatalog(), table.getSchema(), tableName);
		String name;
		List<String> columns = new ArrayList<String>();
		
		while(keys.next())
		{
			name = keys.getString(COLUMN_NAME_KEY);
			columns.add(name);
		}
		
		return columns.toArray(new String[]{});
	}

	
	protected abstract DatabaseDialect createInstance();
	
	
	/**
	 * A name matching cdata.android.sqlite loads core.SqlAndroidFactory reflectively, and any
	 * failure is rethrown as DatabaseException with the cause's message. Otherwise a registry hit
	 * (e.g. org.postgresql.driver matching the upper-cased org.postgresql.Driver key) yields
	 * matchInfo.createInstance(). Unregistered names starting with cdata.jdbc. get
	 * SqliteTypeNames, and all other names get GenericDialect.
	 */
	public static DatabaseDialect forConnectionString(String connString) throws SQLException
	{
		if (!StringUtils.isEmpty(connString) && StringUtils.matches(connString, "cdata.android.sqlite")) 
		{
			try 
			{
				return (DatabaseDialect)Class.forName("core.SqlAndroidFactory").newInstance();
			} 
			catch (Exception ex) 
			{
				throw new DatabaseException(ex.getMessage());
			}
		}

		DatabaseDialect info;
		DatabaseDialect matchInfo = DRIVER_REGISTRY.get(connString.toUpperCase());
		
		if(matchInfo != null)
		{
			info = matchInfo.createInstance();
		}
		else if(connString.startsWith("cdata.jdbc."))
		{
			info = new SqliteTypeNames(connString);
		}
		else
		{
			info = new GenericDialect(connString);
		}
		
		return info;
	}
	
	
	/**
	 * Builds new dialects directly, without the registry; libraries not listed get a
	 * GenericDialect with an empty driver name.
	 */
	public static DatabaseDialect forLibrary(DatabaseLibrary library)
	{
		switch(library)
		{
		case Oracle:
			return new OracleDialect();
		case Derby:
			return new DerbyDialect();
		case MySQL:
			return new MySqlDialect();
		case PostgreSQL: 
			return new PostgresDialect();
		case SQLServer:
			return new SqlServerDialect();
		case AmazonRedshift:
			return new RedshiftDialect();
		default:
			return new GenericDialect("");
		}
	}
	
	
	/**
	 * The base getFormatter returns null, so dialects that don't override it render through the
	 * formatter for Sqlite. Either way, the formatter takes its identifier rules from getTypeInfo.
	 */
	public String render(ParsedStatement statement) throws Exception
	{
		ExpressionFormatter formatter;
		
		if(getFormatter() == null)
		{ 
			formatter = ExpressionFormatter.forDialect("Sqlite");
		}
		else
		{
			formatter = ExpressionFormatter.create(getFormatter());
		}
		
		formatter.setIdentifierRules(getTypeInfo());
		
		return formatter.format(statement.getStatement());
	}
	
	
	/**
	 * Oracle and Derby dialects, including their subclasses, upper-case the whole quoted result,
	 * so with the base pattern name becomes NAME inside double quotes.
	 */
	public String quoteIdentifier(String identifier) throws Exception
	{
		if(this instanceof OracleDialect || this instanceof DerbyDialect)
		{
			return quoteValue(identifier).toUpperCase();		
		}
		else
		{
			return quoteValue(identifier);
		}
	}


	public String buildGroupedQuery(String statement, String groupColumn,
			List<String> selectList, int[] functions) throws Exception 
	{
		return null;
	}


	public String getDefaultSchema() throws Exception 
	{
		return null;
	}


	/**
	 * The value is passed as a format argument, not as the format itself, so a percent sign in it
	 * is copied literally.
	 */
	public String quoteValue(String value) 
	{
		return String.format(quotePattern(), value);    	
	}
}
