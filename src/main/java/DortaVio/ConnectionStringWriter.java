package DortaVio;

/**
 * Writes a connection string "Key=Value;Key2=Value2;", quoting the values that hold a ';', a quote or
 * leading or trailing spaces.
 */
public class ConnectionStringWriter {
	private final StringBuilder buffer = new StringBuilder();

	public ConnectionStringWriter append(String key, String value) {
		buffer.append(key).append('=').append(quote(value)).append(';');
		return this;
	}

	public String build() {
		return buffer.toString();
	}

	@Override
	public String toString() {
		return build();
	}

	private static String quote(String value) {
		if (value == null) {
			return "";
		}
		boolean needsQuotes = value.indexOf(';') >= 0 || value.indexOf('\'') >= 0 || value.indexOf('"') >= 0
				|| (value.length() > 0 && (value.charAt(0) == ' ' || value.charAt(value.length() - 1) == ' '));
		if (!needsQuotes) {
			return value;
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		return "{" + value + "}";
	}
}
