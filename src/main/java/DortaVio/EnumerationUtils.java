package DortaVio;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * Helpers of the request layer over enumerations, value lists, attribute names and paths.
 */
public class EnumerationUtils {
	/**
	 * Enumerates the keys of a map (over a snapshot, so that the map may change meanwhile).
	 * @param map map
	 * @return keys
	 */
	public static Enumeration keys(Map map) {
		return Collections.enumeration(new Vector(map.keySet()));
	}

	/**
	 * Splits a list of values at the delimiter characters, trimming each value and leaving out
	 * the empty ones.
	 * @param source values ("a, b, c")
	 * @param delimiters delimiter characters, or null for commas
	 * @return values (empty for null)
	 */
	public static Vector<String> splitValues(String source, String delimiters) {
		Vector<String> result = new Vector<String>();
		for (String value : StringUtils.tokenize(source, delimiters == null ? "," : delimiters)) {
			value = value.trim();
			if (value.length() > 0) {
				result.add(value);
			}
		}
		return result;
	}

	/**
	 * Splits a comma-separated header value into its values; see {@link #splitValues(String, String)}.
	 * @param source header value
	 * @return values
	 */
	public static String[] splitValues(String source) {
		Vector<String> values = splitValues(source, null);
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Returns the attribute name when it can be used as it is (letters, digits and the characters
	 * _ - . : # @ $ only, not starting with a digit), else null.
	 * @param name attribute name
	 * @return the name, or null when it must be encoded
	 */
	public static String resolveName(String name) {
		if (name == null || name.length() == 0 || Character.isDigit(name.charAt(0))) {
			return null;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || "_-.:#@$".indexOf(c) >= 0)) {
				return null;
			}
		}
		return name;
	}

	/**
	 * Returns a path relative to the working directory when it lies under it, else the path.
	 * @param path path
	 * @return relative path
	 */
	public static String toRelativePath(String path) {
		if (path == null) {
			return null;
		}
		String base = new File(System.getProperty("user.dir", "")).getAbsolutePath();
		String full = new File(path).getAbsolutePath();
		if (full.startsWith(base + File.separator)) {
			return full.substring(base.length());
		}
		return path;
	}
}
