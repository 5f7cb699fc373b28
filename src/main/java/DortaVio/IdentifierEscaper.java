package DortaVio;

/**
 * Escapes identifiers for quoting.
 */
public final class IdentifierEscaper {

	private IdentifierEscaper() {
	}

	/**
	 * Escapes an identifier for quoting between the given open and close
	 * marks: the close mark inside the name is doubled.
	 */
	public static String escape(String ident, String open, String close) {
		if (ident == null)
			return "";
		return ident.replace(close, close + close);
	}
}
