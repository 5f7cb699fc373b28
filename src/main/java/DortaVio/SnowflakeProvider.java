package DortaVio;

/**
 * Snowflake as the cache database (net.snowflake.client.jdbc.SnowflakeDriver): MERGE for upserts.
 */
public class SnowflakeProvider extends GenericProvider {
	public static final String DRIVER_CLASS_NAME = "net.snowflake.client.jdbc.SnowflakeDriver";

	public SnowflakeProvider(DbConnection settings) {
		super(settings);
	}

	public static boolean isSnowflakeUrl(String providerName) {
		return StringUtils.matchesDriverClass(providerName, DRIVER_CLASS_NAME);
	}

	@Override
	protected String getProductName() {
		return "Snowflake";
	}

	@Override
	protected String buildCopyStructureSql(String source, String target) {
		return "CREATE TABLE " + target + " LIKE " + source;
	}
}
