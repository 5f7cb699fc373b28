package DortaVio;

import java.util.HashMap;

/**
 * IBM DB2 as the cache database (com.ibm.db2.jcc.DB2Driver): MERGE for upserts.
 */
public class Db2Provider extends GenericProvider {
	public Db2Provider(DbConnection settings) {
		super(settings);
	}

	public static boolean isDb2Url(String providerName) {
		return StringUtils.matchesDriverClass(providerName, Db2Dialect.DRIVER_CLASS_NAME);
	}

	@Override
	protected String getProductName() {
		return "DB2";
	}

	@Override
	protected DatabaseDialect createDialect(String providerName, String connectionString, HashMap<String, String> settings) {
		return new Db2Dialect();
	}

	/** jdbc:db2://Server:Port/Database:user=User;password=Password; */
	@Override
	protected String buildUrl(ConnectionProperties properties) throws Exception {
		String server = properties.getProperty("server");
		if (StringUtils.isNullOrEmpty(server)) {
			return super.buildUrl(properties);
		}
		StringBuilder url = new StringBuilder("jdbc:db2://").append(server);
		if (!StringUtils.isNullOrEmpty(properties.getProperty("port"))) {
			url.append(':').append(properties.getProperty("port"));
		}
		url.append('/').append(StringUtils.isNullOrEmpty(properties.getProperty("database")) ? ""
				: properties.getProperty("database"));
		if (!StringUtils.isNullOrEmpty(properties.getProperty("user"))) {
			url.append(":user=").append(properties.getProperty("user")).append(';');
			if (!StringUtils.isNullOrEmpty(properties.getProperty("password"))) {
				url.append("password=").append(properties.getProperty("password")).append(';');
			}
		}
		return url.toString();
	}

	@Override
	protected String dualSuffix() {
		return " FROM SYSIBM.SYSDUMMY1";
	}

	@Override
	protected String buildCopyStructureSql(String source, String target) {
		return "CREATE TABLE " + target + " LIKE " + source;
	}
}
