package DortaVio;

import java.text.MessageFormat;

/**
 * Builds the engine's SQL error messages and exceptions.
 */
public final class SqlErrors {

	private SqlErrors() {
	}

	/**
	 * Formats a message with its arguments ({0}, {1}... placeholders).
	 */
	public static String format(String message, Object... args) {
		if (args == null || args.length == 0)
			return message;
		return MessageFormat.format(message.replace("'", "''"), args);
	}

	/**
	 * The text of a parser message.
	 */
	public static String message(String message) {
		return format(message);
	}

	/**
	 * A SQL exception with the given code and formatted message.
	 */
	public static SqlException create(String code, String message, Object[] args) {
		return new SqlException(code == null ? "SqlException" : code, format(message, args));
	}

	/**
	 * A SQL exception with the given code (the default one when null).
	 */
	public static SqlException error(String code, String message, Object[] args) {
		return create(code, message, args);
	}
}
