package DortaVio;

import java.util.HashMap;

/**
 * MariaDB as the cache database (MariaDB Connector/J, org.mariadb.jdbc.Driver): the MySQL syntax.
 */
public class MariaDbProvider extends MySqlProvider {
	public MariaDbProvider(DbConnection settings) {
		super(settings);
	}

	public static boolean isMariaDbUrl(String providerName) {
		return StringUtils.matchesDriverClass(providerName, MariaDbDriverInfo.DRIVER_CLASS_NAME);
	}

	@Override
	protected String getProductName() {
		return "MariaDB";
	}

	@Override
	protected DatabaseDialect createDialect(String providerName, String connectionString, HashMap<String, String> settings) {
		return new MariaDbDriverInfo();
	}

	@Override
	protected String urlScheme() {
		return "jdbc:mariadb://";
	}

	/** MariaDB Connector/J takes the values of the URL as they are (no percent-decoding). */
	@Override
	protected String urlValue(String value) {
		return value;
	}
}
