package DortaVio;

/**
 * Builds the key of a connection pool from the connection properties: the names and values in order,
 * each followed by a separator.
 */
public class KeyBuilder {
	private final StringBuilder key = new StringBuilder();

	public KeyBuilder append(String part) {
		key.append(part == null ? "" : part).append(';');
		return this;
	}

	public String build() {
		return key.length() == 0 ? "" : ";" + key.toString();
	}
}
