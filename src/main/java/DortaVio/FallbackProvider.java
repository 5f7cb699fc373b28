package DortaVio;

/**
 * A cache database whose JDBC driver the driver does not know: ANSI SQL with the dialect of
 * the registry, MERGE for upserts.
 */
public class FallbackProvider extends GenericProvider {
	public FallbackProvider(DbConnection settings) {
		super(settings);
	}

	@Override
	protected String getProductName() {
		String name = getConnectionSettings().getProperty("providername");
		return StringUtils.isNullOrEmpty(name) ? "JDBC" : name;
	}
}
