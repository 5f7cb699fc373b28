package DortaVio;

import java.util.HashMap;

/**
 * Amazon Redshift as the cache database: PostgreSQL syntax without ON CONFLICT, so rows are
 * merged by deleting the rows of the same key and inserting.
 */
public class RedshiftProvider extends GenericProvider {
	private static final String[] DRIVERS = { RedshiftDialect.DRIVER_CLASS_NAME, RedshiftDriver.DRIVER_CLASS_NAME, "redshift" };

	public RedshiftProvider(DbConnection settings) {
		super(settings);
	}

	public static boolean isRedshiftUrl(String providerName) {
		for (String driver : DRIVERS) {
			if (StringUtils.matchesDriverClass(providerName, driver)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getProductName() {
		return "Redshift";
	}

	@Override
	protected DatabaseDialect createDialect(String providerName, String connectionString, HashMap<String, String> settings)
			throws Exception {
		DatabaseDialect dialect = DatabaseDialect.forConnectionString(providerName);
		return dialect instanceof RedshiftDialect ? dialect : new RedshiftDialect();
	}

	/** Redshift has no upsert statement: rows are merged through a table. */
	@Override
	protected String buildUpsertSql(String table, String[] columns, String[] keys) {
		return null;
	}

	@Override
	protected String buildCopyStructureSql(String source, String target) {
		return "CREATE TABLE " + target + " (LIKE " + source + ")";
	}
}
