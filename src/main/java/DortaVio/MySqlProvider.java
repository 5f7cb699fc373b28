package DortaVio;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * MySQL as the cache database (Connector/J, Cloud SQL): INSERT ... ON DUPLICATE KEY UPDATE for
 * upserts and merges.
 */
public class MySqlProvider extends GenericProvider {
	private static final String[] DRIVERS = { "com.mysql.jdbc.Driver", "com.mysql.cj.jdbc.Driver",
			"com.google.cloud.sql.Driver" };

	public MySqlProvider(DbConnection settings) {
		super(settings);
	}

	public static boolean isMySqlUrl(String providerName) {
		for (String driver : DRIVERS) {
			if (StringUtils.matchesDriverClass(providerName, driver)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getProductName() {
		return "MySQL";
	}

	@Override
	protected DatabaseDialect createDialect(String providerName, String connectionString, HashMap<String, String> settings)
			throws Exception {
		DatabaseDialect dialect = DatabaseDialect.forConnectionString(providerName);
		return dialect instanceof MySqlDialect ? dialect : new MySqlDialect();
	}

	/** The scheme of the URLs of the driver. */
	protected String urlScheme() {
		return "jdbc:mysql://";
	}

	/** jdbc:mysql://Server:Port/Database?user=User&password=Password. */
	@Override
	protected String buildUrl(ConnectionProperties properties) throws Exception {
		String server = properties.getProperty("server");
		if (StringUtils.isNullOrEmpty(server)) {
			return super.buildUrl(properties);
		}
		StringBuilder url = new StringBuilder(urlScheme()).append(server);
		if (!StringUtils.isNullOrEmpty(properties.getProperty("port"))) {
			url.append(':').append(properties.getProperty("port"));
		}
		url.append('/');
		if (!StringUtils.isNullOrEmpty(properties.getProperty("database"))) {
			url.append(properties.getProperty("database"));
		}
		char separator = '?';
		String user = properties.getProperty("user");
		if (StringUtils.isNullOrEmpty(user)) {
			user = properties.getProperty("uid");
		}
		if (!StringUtils.isNullOrEmpty(user)) {
			url.append(separator).append("user=").append(urlValue(user));
			separator = '&';
		}
		String password = properties.getProperty("password");
		if (StringUtils.isNullOrEmpty(password)) {
			password = properties.getProperty("pwd");
		}
		if (!StringUtils.isNullOrEmpty(password)) {
			url.append(separator).append("password=").append(urlValue(password));
		}
		return url.toString();
	}

	/** A user or password as Connector/J reads it from the URL (percent-decoded, '+' kept). */
	protected String urlValue(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	private static String updateList(String[] columns) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			sb.append(i > 0 ? ", " : "").append(columns[i]).append(" = VALUES(").append(columns[i]).append(')');
		}
		return sb.toString();
	}

	@Override
	protected String buildUpsertSql(String table, String[] columns, String[] keys) {
		StringBuilder sb = new StringBuilder("INSERT INTO ").append(table).append(" (").append(join(columns, ""))
				.append(") VALUES (");
		for (int i = 0; i < columns.length; i++) {
			sb.append(i > 0 ? ", ?" : "?");
		}
		return sb.append(") ON DUPLICATE KEY UPDATE ").append(updateList(columns)).toString();
	}

	@Override
	protected String[] buildMergeSql(String target, String source, String[] columns, String[] keys) {
		return new String[] { "INSERT INTO " + target + " (" + join(columns, "") + ") SELECT " + join(columns, "")
				+ " FROM " + source + " ON DUPLICATE KEY UPDATE " + updateList(columns) };
	}

	@Override
	protected String buildCopyStructureSql(String source, String target) {
		return "CREATE TABLE " + target + " LIKE " + source;
	}
}
