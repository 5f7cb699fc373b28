package DortaVio;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The names of the engine's temporary tables (#name) that statements hold while they run: a
 * statement takes a name, and drops it when it ends.
 */
public final class TempTableManager {
	private static final ConcurrentHashMap<String, Boolean> TABLES = new ConcurrentHashMap<String, Boolean>();

	private TempTableManager() {
	}

	/**
	 * A name of a temporary table for a statement.
	 * @param owner the statement
	 * @param id a number unique in the process
	 */
	public static String assignName(Object owner, long id) {
		return "#" + owner.getClass().getSimpleName().toLowerCase() + "_" + Long.toHexString(id);
	}

	/**
	 * Takes a name.
	 * @param ifNotExists whether a name already taken is kept as it is (else it is an error)
	 */
	public static void create(String name, boolean ifNotExists) {
		Boolean previous = TABLES.putIfAbsent(name.toLowerCase(), Boolean.TRUE);
		if (previous != null && !ifNotExists) {
			throw new IllegalStateException("The temporary table " + name + " already exists.");
		}
	}

	public static void drop(String name) {
		if (name != null) {
			TABLES.remove(name.toLowerCase());
		}
	}
}
