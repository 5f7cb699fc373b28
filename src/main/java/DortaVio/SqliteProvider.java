package DortaVio;

import java.io.File;
import java.util.HashMap;

/**
 * SQLite as the cache database (org.xerial sqlite-jdbc): a file, INSERT OR REPLACE for upserts
 * and merges.
 */
public class SqliteProvider extends GenericProvider {
	public static final String DRIVER_CLASS_NAME = "org.sqlite.JDBC";

	public SqliteProvider(DbConnection settings) {
		super(settings);
	}

	public static boolean isSqliteUrl(String providerName) {
		return StringUtils.matchesDriverClass(providerName, DRIVER_CLASS_NAME)
				|| (providerName != null && providerName.toLowerCase().contains("sqlite"));
	}

	@Override
	protected String getProductName() {
		return "SQLite";
	}

	@Override
	protected DatabaseDialect createDialect(String providerName, String connectionString, HashMap<String, String> settings) {
		return new SqliteDialect2();
	}

	/** jdbc:sqlite: and the file: Data Source or Database, or a file in the CacheLocation folder. */
	@Override
	protected String buildUrl(ConnectionProperties properties) throws Exception {
		String file = properties.getProperty("data source");
		if (StringUtils.isNullOrEmpty(file)) {
			file = properties.getProperty("database");
		}
		if (StringUtils.isNullOrEmpty(file)) {
			String location = properties.getProperty("cachelocation");
			if (StringUtils.isNullOrEmpty(location)) {
				return super.buildUrl(properties);
			}
			file = location.toLowerCase().endsWith(".db") ? location : new File(location, "cache.db").getPath();
		}
		return "jdbc:sqlite:" + file;
	}

	@Override
	protected String buildUpsertSql(String table, String[] columns, String[] keys) {
		StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO ").append(table).append(" (").append(join(columns, ""))
				.append(") VALUES (");
		for (int i = 0; i < columns.length; i++) {
			sb.append(i > 0 ? ", ?" : "?");
		}
		return sb.append(')').toString();
	}

	@Override
	protected String[] buildMergeSql(String target, String source, String[] columns, String[] keys) {
		if (keys.length == 0) {
			return super.buildMergeSql(target, source, columns, keys);
		}
		return new String[] { "INSERT OR REPLACE INTO " + target + " (" + join(columns, "") + ") SELECT "
				+ join(columns, "") + " FROM " + source };
	}
}
