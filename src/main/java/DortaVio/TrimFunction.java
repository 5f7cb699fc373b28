/*
 * Implements SQL TRIM. The first argument picks LEADING, TRAILING or BOTH, an optional middle
 * argument gives the characters to strip, and the last argument is the string. evaluate parses the
 * arguments and calls one of three helpers, each of which moves start and end indexes past
 * characters found in the trim set.
 */
package DortaVio;

import java.sql.Types;

public class TrimFunction extends AbstractFunction {
	private static int LEADING = 0;

	private static int TRAILING = 1;

	private static int BOTH = 2;

	public TrimFunction() {
		super("TRIM", Types.VARCHAR, 1, 3);
	}

	@Override
	public Object evaluate(FunctionContext param, Object[] parameters) throws Exception {
		validateParameters(parameters);
		String trimString = " ";
		String string = null;
		int direction = BOTH;

		// The direction is required and compared without regard to case; any other value raises an
		// error.
		String or = Converter.asString(parameters[0], (String) null);
		if (StringUtils.equalsIgnoreCase("LEADING", or)) {
			direction = LEADING;
		} else if (StringUtils.equalsIgnoreCase("TRAILING", or)) {
			direction = TRAILING;
		} else if (StringUtils.equalsIgnoreCase("BOTH", or)) {
			direction = BOTH;
		} else {
			throw ErrorFactory.create("Function", ErrorFactory.localize("The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'."), new Object[0]);
		}

		// With two arguments the second is the string; with three, the second is the trim set and
		// the third the string. With one argument the string stays null, so the result is an empty
		// string.
		if (parameters.length == 2) {
			string = Converter.asString(parameters[1], (String) null);
		} else if (parameters.length == 3) { 
			trimString = Converter.asString(parameters[1], (String) null);
			string = Converter.asString(parameters[2], (String) null);
		}

		// An input that StringUtils.isEmpty accepts gives an empty string, whatever the direction.
		if (StringUtils.isEmpty(string)) {
			return "";
		}

		if (direction == LEADING) {
			// A null trim set falls back to a single space.
			if (trimString == null) {
				return trimLeading(" ", string);
			} else {
				return trimLeading(trimString, string);
			}
		} else if (direction == TRAILING) {
			if (trimString == null) {
				return trimTrailing(" ", string);
			} else {
				return trimTrailing(trimString, string);
			}
		} else {
			if (trimString == null) {
				return trimBoth(" ", string);
			} else {
				return trimBoth(trimString, string);
			}
		}
	}

	/**
	 * Each character of trimString is stripped on its own, not as a substring. BOTH with set xy on
	 * yxaxy moves start past y and x to 2 and end past y and x to 3, returning a. An empty set
	 * removes nothing, and the same instance is returned when nothing was removed.
	 */
	private static String trimBoth(String trimString, String string) {
		char[] trim = trimString.toCharArray();
		int new_start = 0;
		int new_end = string.length();

		boolean found = true;

		while (new_start < new_end && found) {
			found = false;

			for (int i = 0; i < trim.length; ++i) {
				if (string.charAt(new_start) == trim[i]) {
					found = true;
					++new_start;
					break;
				}
			}
		}
		found = true;
		while (new_end > new_start && found) {
			found = false;

			for (int i = 0; i < trim.length; ++i) {
				if (string.charAt(new_end - 1) == trim[i]) {
					found = true;
					--new_end;
					break;
				}
			}
			if (!found)
				break;
		}

		if (new_start <= 0 && new_end >= string.length())
			return string;
		else
			return string.substring(new_start, new_end);
	}

	/**
	 * Stops at the first character outside the set; a string made only of set characters becomes
	 * empty.
	 */
	private static String trimLeading(String trimString, String string) {
		char[] trim = trimString.toCharArray();
		int new_start = 0;
		int new_end = string.length();

		boolean found = true;

		while (new_start < new_end && found) {
			found = false;

			for (int i = 0; i < trim.length; ++i) {
				if (string.charAt(new_start) == trim[i]) {
					found = true;
					++new_start;
					break;
				}
			}
		}

		if (new_start > 0)
			return string.substring(new_start, new_end);
		else
			return string;
	}

	/**
	 * Works like trimLeading from the end: TRAILING with a space as the set turns ab followed by
	 * two spaces into ab.
	 */
	private static String trimTrailing(String trimString, String string) {
		char[] trim = trimString.toCharArray();
		int new_start = 0;
		int new_end = string.length();

		boolean found = true;

		while (new_end > new_start && found) {
			found = false;

			for (int i = 0; i < trim.length; ++i) {
				if (string.charAt(new_end - 1) == trim[i]) {
					found = true;
					--new_end;
					break;
				}
			}
		}

		if (new_end < string.length())
			return string.substring(new_start, new_end);
		else
			return string;
	}
	
}
