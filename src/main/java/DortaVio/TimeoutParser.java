package DortaVio;

/**
 * Reads a timeout setting (Timeout): a number of seconds, or a number followed by "s", "m" or "h".
 */
public final class TimeoutParser {

	private TimeoutParser() {
	}

	/** The timeout in seconds; 0 for none. Throws NumberFormatException for a text that is no timeout. */
	public static int parse(String value) {
		if (value == null) {
			throw new NumberFormatException("No timeout given.");
		}
		String text = value.trim().toLowerCase();
		int unit = 1;
		if (text.endsWith("ms")) {
			return Math.max(0, (Integer.parseInt(text.substring(0, text.length() - 2).trim()) + 999) / 1000);
		} else if (text.endsWith("s")) {
			text = text.substring(0, text.length() - 1);
		} else if (text.endsWith("m")) {
			unit = 60;
			text = text.substring(0, text.length() - 1);
		} else if (text.endsWith("h")) {
			unit = 3600;
			text = text.substring(0, text.length() - 1);
		}
		int seconds = Integer.parseInt(text.trim()) * unit;
		return seconds < 0 ? 0 : seconds;
	}
}
