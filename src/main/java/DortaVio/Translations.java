package DortaVio;

/**
 * The language of the driver's messages: the locale set by the connection dialog ("en" or "jp"), and the
 * formatting of messages with {0}-style arguments after their translation.
 */
public final class Translations {
	/** The bundle (and translation marker) that the translators translate: Japanese. */
	public static final String BUNDLE_NAME = "jp";
	public static final String TRANSLATION_MARKER = BUNDLE_NAME;

	private static String locale = "en";

	private Translations() {}

	public static void setLocale(String value) {
		locale = value == null ? "en" : value.toLowerCase();
	}

	/** Translates the message for the current locale and puts the arguments in place of {0}, {1}... */
	public static String format(Translator translator, String message, Object[] args) {
		String text = translator == null ? message : translator.translate(locale, message);
		if (text == null) {
			text = message;
		}
		if (args == null || args.length == 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int close = c == '{' ? text.indexOf('}', i) : -1;
			if (close > i + 1) {
				String index = text.substring(i + 1, close);
				if (index.matches("\\d+") && Integer.parseInt(index) < args.length) {
					sb.append(args[Integer.parseInt(index)]);
					i = close + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/** Makes the exception with the given code and the translated, formatted message. */
	public static SqlException createException(Translator translator, String code, String message, Object[] args) {
		return new SqlException(code, format(translator, message, args));
	}

	public static SqlException formatWithKey(Translator translator, String key, String message, Object[] args) {
		return createException(translator, key, message, args);
	}
}
