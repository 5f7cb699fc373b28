package DortaVio;

/**
 * The defaults of the query evaluation of a connection: the SQL dialect used when the provider gives
 * none (the plain dialect, with the parser's defaults).
 */
public final class QueryEvaluatorDefaults {
	private static final DialectSupport DEFAULT_DIALECT = new EmptySource();

	private QueryEvaluatorDefaults() {
	}

	/** The dialect of a connection whose provider sets none. */
	public static DialectSupport getDefaultFactory() {
		return DEFAULT_DIALECT;
	}
}
