package DortaVio;

import java.util.HashMap;

/**
 * Apache Derby as the cache database (embedded or network client): MERGE for upserts, a database
 * folder created when missing.
 */
public class DerbyProvider extends GenericProvider {
	private static final String[] DRIVERS = { "org.apache.derby.jdbc.EmbeddedDriver", "org.apache.derby.jdbc.ClientDriver",
			"org.apache.derby.iapi.jdbc.AutoloadedDriver" };

	public DerbyProvider(DbConnection settings) {
		super(settings);
	}

	/** Whether the provider is a Derby driver. */
	public static boolean isAccessDriver(String providerName) {
		for (String driver : DRIVERS) {
			if (StringUtils.matchesDriverClass(providerName, driver)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getProductName() {
		return "Derby";
	}

	@Override
	protected DatabaseDialect createDialect(String providerName, String connectionString, HashMap<String, String> settings) {
		return new DerbyDialect();
	}

	/** jdbc:derby:Database;create=true (Database, or the CacheLocation folder). */
	@Override
	protected String buildUrl(ConnectionProperties properties) throws Exception {
		String database = properties.getProperty("database");
		if (StringUtils.isNullOrEmpty(database)) {
			database = properties.getProperty("cachelocation");
		}
		if (StringUtils.isNullOrEmpty(database)) {
			return super.buildUrl(properties);
		}
		return "jdbc:derby:" + database + ";create=true";
	}

	@Override
	protected String dualSuffix() {
		return " FROM SYSIBM.SYSDUMMY1";
	}

	@Override
	protected String buildCopyStructureSql(String source, String target) {
		return "CREATE TABLE " + target + " AS SELECT * FROM " + source + " WITH NO DATA";
	}
}
