package DortaVio;

/**
 * Quoting of identifiers.
 */
public final class QuoteUtils {

	private QuoteUtils() {
	}

	/**
	 * Escapes an identifier for quoting between the given open and close
	 * marks: the close mark inside the name is doubled.
	 */
	public static String a(String ident, String open, String close) {
		if (ident == null)
			return "";
		return ident.replace(close, close + close);
	}
}
