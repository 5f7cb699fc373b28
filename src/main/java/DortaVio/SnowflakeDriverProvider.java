package DortaVio;

/**
 * The CData Snowflake JDBC driver (cdata.jdbc.snowflake.SnowflakeDriver) as the cache database.
 */
public class SnowflakeDriverProvider extends CDataProvider {
	public SnowflakeDriverProvider(DbConnection settings) {
		super(settings);
	}

	@Override
	protected String getProductName() {
		return "Snowflake";
	}
}
