package DortaVio;

import java.util.Hashtable;

/**
 * The SQL dialects the providers register, found by name; a name no dialect was registered under gets
 * the dialect registered last (the provider's own), else the plain dialect.
 */
public class DialectRegistry {
	private static final Hashtable<String, DialectSupport> DIALECTS = new Hashtable<String, DialectSupport>();
	private static DialectSupport lastRegistered;

	private final String name;
	private final DialectSupport dialect;

	private DialectRegistry(String name, DialectSupport dialect) {
		this.name = name;
		this.dialect = dialect;
	}

	/** Registers a dialect under the simple name of its class. */
	public static void register(DialectSupport dialect) {
		register(dialect.getClass().getSimpleName(), dialect);
	}

	public static synchronized void register(String name, DialectSupport dialect) {
		DIALECTS.put(name.toLowerCase(), dialect);
		lastRegistered = dialect;
	}

	/** The dialect of a name. */
	public static synchronized DialectRegistry forName(String name) {
		DialectSupport dialect = name == null ? null : DIALECTS.get(name.toLowerCase());
		if (dialect == null) {
			dialect = lastRegistered != null ? lastRegistered : QueryEvaluatorDefaults.getDefaultFactory();
		}
		return new DialectRegistry(name, dialect);
	}

	public String getName() {
		return name;
	}

	public DialectSupport getDialect() {
		return dialect;
	}
}
