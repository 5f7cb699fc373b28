package DortaVio;

import java.util.HashMap;

/**
 * Microsoft SQL Server as the cache database (mssql-jdbc or jTDS): MERGE for upserts.
 */
public class SqlServerProvider extends GenericProvider {
	public SqlServerProvider(DbConnection settings) {
		super(settings);
	}

	public static boolean isSqlServerUrl(String providerName) {
		return StringUtils.matchesDriverClass(providerName, SqlServerDialect.DRIVER_CLASS_NAME)
				|| StringUtils.matchesDriverClass(providerName, JtdsDriver.DRIVER_CLASS_NAME);
	}

	@Override
	protected String getProductName() {
		return "SQL Server";
	}

	@Override
	protected DatabaseDialect createDialect(String providerName, String connectionString, HashMap<String, String> settings)
			throws Exception {
		DatabaseDialect dialect = DatabaseDialect.forConnectionString(providerName);
		return dialect instanceof SqlServerDialect ? dialect : new SqlServerDialect();
	}

	/** jdbc:sqlserver://Server:Port;databaseName=Database;user=User;password=Password. */
	@Override
	protected String buildUrl(ConnectionProperties properties) throws Exception {
		String server = properties.getProperty("server");
		if (StringUtils.isNullOrEmpty(server)) {
			return super.buildUrl(properties);
		}
		StringBuilder url = new StringBuilder("jdbc:sqlserver://").append(server);
		if (!StringUtils.isNullOrEmpty(properties.getProperty("port"))) {
			url.append(':').append(properties.getProperty("port"));
		}
		String[][] parts = { { "database", "databaseName" }, { "user", "user" }, { "password", "password" } };
		for (String[] part : parts) {
			if (!StringUtils.isNullOrEmpty(properties.getProperty(part[0]))) {
				url.append(';').append(part[1]).append('=').append(properties.getProperty(part[0]));
			}
		}
		return url.toString();
	}

	/** MERGE ends with a semicolon in SQL Server. */
	@Override
	protected String buildUpsertSql(String table, String[] columns, String[] keys) {
		String sql = super.buildUpsertSql(table, columns, keys);
		return sql == null ? null : sql + ";";
	}

	@Override
	protected String buildCopyStructureSql(String source, String target) {
		return "SELECT * INTO " + target + " FROM " + source + " WHERE 1 = 0";
	}
}
