package DortaVio;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * PostgreSQL as the cache database (org.postgresql.Driver): INSERT ... ON CONFLICT (keys) DO UPDATE
 * for upserts and merges.
 */
public class PostgreSqlProvider extends GenericProvider {
	public PostgreSqlProvider(DbConnection settings) {
		super(settings);
	}

	public static boolean isPostgreSqlUrl(String providerName) {
		return StringUtils.matchesDriverClass(providerName, PostgresDialect.DRIVER_CLASS_NAME);
	}

	@Override
	protected String getProductName() {
		return "PostgreSQL";
	}

	@Override
	protected DatabaseDialect createDialect(String providerName, String connectionString, HashMap<String, String> settings) {
		return new PostgresDialect();
	}

	/** jdbc:postgresql://Server:Port/Database?user=User&password=Password. */
	@Override
	protected String buildUrl(ConnectionProperties properties) throws Exception {
		String server = properties.getProperty("server");
		if (StringUtils.isNullOrEmpty(server)) {
			return super.buildUrl(properties);
		}
		StringBuilder url = new StringBuilder("jdbc:postgresql://").append(server);
		if (!StringUtils.isNullOrEmpty(properties.getProperty("port"))) {
			url.append(':').append(properties.getProperty("port"));
		}
		url.append('/').append(StringUtils.isNullOrEmpty(properties.getProperty("database")) ? ""
				: properties.getProperty("database"));
		char separator = '?';
		if (!StringUtils.isNullOrEmpty(properties.getProperty("user"))) {
			url.append(separator).append("user=").append(URLEncoder.encode(properties.getProperty("user"), "UTF-8"));
			separator = '&';
		}
		if (!StringUtils.isNullOrEmpty(properties.getProperty("password"))) {
			url.append(separator).append("password=").append(URLEncoder.encode(properties.getProperty("password"), "UTF-8"));
		}
		return url.toString();
	}

	private static String conflictClause(String[] columns, String[] keys) {
		if (keys.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(" ON CONFLICT (").append(join(keys, "")).append(") DO ");
		StringBuilder set = new StringBuilder();
		for (String column : columns) {
			boolean key = false;
			for (String k : keys) {
				key |= k.equals(column);
			}
			if (!key) {
				set.append(set.length() > 0 ? ", " : "").append(column).append(" = EXCLUDED.").append(column);
			}
		}
		return set.length() == 0 ? sb.append("NOTHING").toString() : sb.append("UPDATE SET ").append(set).toString();
	}

	@Override
	protected String buildUpsertSql(String table, String[] columns, String[] keys) {
		StringBuilder sb = new StringBuilder("INSERT INTO ").append(table).append(" (").append(join(columns, ""))
				.append(") VALUES (");
		for (int i = 0; i < columns.length; i++) {
			sb.append(i > 0 ? ", ?" : "?");
		}
		return sb.append(')').append(conflictClause(columns, keys)).toString();
	}

	@Override
	protected String[] buildMergeSql(String target, String source, String[] columns, String[] keys) {
		return new String[] { "INSERT INTO " + target + " (" + join(columns, "") + ") SELECT " + join(columns, "")
				+ " FROM " + source + conflictClause(columns, keys) };
	}

	@Override
	protected String buildCopyStructureSql(String source, String target) {
		return "CREATE TABLE " + target + " (LIKE " + source + " INCLUDING ALL)";
	}
}
