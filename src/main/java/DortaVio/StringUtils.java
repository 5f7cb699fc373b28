package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static string helpers of the engine: null-safe comparisons, splitting and joining, number and
 * boolean parsing, quoting and escaping (JSON, XML, URL), byte/Base64/hex conversions, exception
 * messages, and the small file and path helpers that work on path strings.
 */
public class StringUtils {
	/** The platform line separator. */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** Prefix of the paths that name entries of the driver's own archive (class path). */
	private static final String ARCHIVE_PREFIX = "jar://";

	private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
	private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();

	// ------------------------------------------------------------------ emptiness and defaults

	/**
	 * Returns whether the string is null or has no characters.
	 * @param s string
	 * @return true when null or empty
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Same as {@link #isNullOrEmpty(String)}. */
	public static boolean isEmpty(String s) {
		return isNullOrEmpty(s);
	}

	/** Same as {@link #isNullOrEmpty(String)}. */
	public static boolean isEmptyOrNull(String s) {
		return isNullOrEmpty(s);
	}

	/** Returns whether the string has at least one character. */
	public static boolean isNotEmpty(String s) {
		return !isNullOrEmpty(s);
	}

	/**
	 * Returns whether the string is null or holds only white space.
	 * @param s string
	 * @return true when blank
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Returns the value, or the default when the value is null.
	 * @param value value
	 * @param def default
	 * @return value or default
	 */
	public static String defaultIfNull(String value, String def) {
		return value == null ? def : value;
	}

	/** Same as {@link #defaultIfNull(String, String)}. */
	public static String defaultString(String value, String def) {
		return defaultIfNull(value, def);
	}

	/** Same as {@link #defaultIfNull(String, String)}: the first value that is not null. */
	public static String coalesce(String value, String def) {
		return defaultIfNull(value, def);
	}

	/**
	 * Returns the value, or the default when the value is null or empty.
	 * @param value value
	 * @param def default
	 * @return value or default
	 */
	public static String defaultIfEmpty(String value, String def) {
		return isNullOrEmpty(value) ? def : value;
	}

	/** Same as {@link #defaultIfEmpty(String, String)}. */
	public static String orDefault(String value, String def) {
		return defaultIfEmpty(value, def);
	}

	/** Same as {@link #defaultIfEmpty(String, String)}. */
	public static String ifEmpty(String value, String def) {
		return defaultIfEmpty(value, def);
	}

	// ------------------------------------------------------------------ comparisons

	/**
	 * Compares two strings, both of which may be null (two nulls are equal).
	 * @param a first string
	 * @param b second string
	 * @param ignoreCase whether to ignore the case
	 * @return true when equal
	 */
	public static boolean areEqual(String a, String b, boolean ignoreCase) {
		if (a == null || b == null) {
			return a == b;
		}
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/** Case-sensitive null-safe comparison. */
	public static boolean equals(String a, String b) {
		return areEqual(a, b, false);
	}

	/** Case-insensitive null-safe comparison. */
	public static boolean equalsIgnoreCase(String a, String b) {
		return areEqual(a, b, true);
	}

	/** Case-insensitive comparison of names and keywords; see {@link #equalsIgnoreCase}. */
	public static boolean areEqual(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	/** See {@link #equalsIgnoreCase}. */
	public static boolean isEqual(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	/** See {@link #equalsIgnoreCase}. */
	public static boolean equalsText(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	/** See {@link #equalsIgnoreCase}. */
	public static boolean textEquals(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	/** See {@link #equalsIgnoreCase}. */
	public static boolean safeEquals(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	/** Compares property keys; see {@link #equalsIgnoreCase}. */
	public static boolean keyEquals(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	/** Compares identifiers; see {@link #equalsIgnoreCase}. */
	public static boolean namesEqual(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	/** Compares identifiers; see {@link #equalsIgnoreCase}. */
	public static boolean sameName(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	/** Compares identifiers; see {@link #equalsIgnoreCase}. */
	public static boolean isSameName(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	/** Compares an exact filter value to a name; see {@link #equalsIgnoreCase}. */
	public static boolean matchesValue(String value, String name) {
		return equalsIgnoreCase(value, name);
	}

	/** Compares a column name to a filter value; see {@link #equalsIgnoreCase}. */
	public static boolean matchesName(String value, String name) {
		return equalsIgnoreCase(value, name);
	}

	/**
	 * Returns whether two Java class names name the same class: equal ignoring case, or one is the
	 * simple name of the other.
	 * @param a class name
	 * @param b class name
	 * @return true when they match
	 */
	public static boolean isSameClassName(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		a = a.trim();
		b = b.trim();
		if (a.equalsIgnoreCase(b)) {
			return true;
		}
		String sa = a.substring(a.lastIndexOf('.') + 1);
		String sb = b.substring(b.lastIndexOf('.') + 1);
		return (a.indexOf('.') < 0 || b.indexOf('.') < 0) && sa.equalsIgnoreCase(sb);
	}

	/** Whether a provider name names the given driver class; see {@link #isSameClassName}. */
	public static boolean matchesDriverClass(String providerName, String driverClass) {
		return isSameClassName(providerName, driverClass);
	}

	/**
	 * Returns the index of the value in the array, ignoring case, or -1.
	 * @param values values (may be null)
	 * @param value value
	 * @return index or -1
	 */
	public static int indexOf(String[] values, String value) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (equalsIgnoreCase(values[i], value)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Whether the array holds the value, ignoring case. */
	public static boolean contains(String[] values, String value) {
		return indexOf(values, value) > -1;
	}

	/**
	 * Returns whether the text contains the part.
	 * @param text text (may be null)
	 * @param part part
	 * @param ignoreCase whether to ignore the case
	 * @return true when contained
	 */
	public static boolean contains(String text, String part, boolean ignoreCase) {
		if (text == null || part == null) {
			return false;
		}
		if (ignoreCase) {
			return text.toLowerCase(Locale.ENGLISH).contains(part.toLowerCase(Locale.ENGLISH));
		}
		return text.contains(part);
	}

	/** See {@link #contains(String, String, boolean)}. */
	public static boolean containsText(String text, String part, boolean ignoreCase) {
		return contains(text, part, ignoreCase);
	}

	/** Case-insensitive {@link #contains(String, String, boolean)}. */
	public static boolean containsIgnoreCase(String text, String part) {
		return contains(text, part, true);
	}

	/**
	 * Returns whether the text holds the word as a whole word (separated by anything that is not a
	 * letter, digit or underscore), ignoring case.
	 * @param text text
	 * @param word word
	 * @return true when found
	 */
	public static boolean containsWord(String text, String word) {
		if (text == null || isNullOrEmpty(word)) {
			return false;
		}
		String lower = text.toLowerCase(Locale.ENGLISH);
		String w = word.toLowerCase(Locale.ENGLISH);
		int i = lower.indexOf(w);
		while (i >= 0) {
			int end = i + w.length();
			boolean startOk = i == 0 || !isWordChar(lower.charAt(i - 1));
			boolean endOk = end == lower.length() || !isWordChar(lower.charAt(end));
			if (startOk && endOk) {
				return true;
			}
			i = lower.indexOf(w, i + 1);
		}
		return false;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	/**
	 * Returns whether the text starts with the prefix.
	 * @param text text (may be null)
	 * @param prefix prefix
	 * @param ignoreCase whether to ignore the case
	 * @return true when it starts with the prefix
	 */
	public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
		if (text == null || prefix == null || prefix.length() > text.length()) {
			return false;
		}
		return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	/** Case-insensitive {@link #startsWith(String, String, boolean)}. */
	public static boolean startsWith(String text, String prefix) {
		return startsWith(text, prefix, true);
	}

	/** See {@link #startsWith(String, String, boolean)}. */
	public static boolean startsWithIgnoreCase(String text, String prefix, boolean ignoreCase) {
		return startsWith(text, prefix, ignoreCase);
	}

	/**
	 * Returns whether the text ends with the suffix.
	 * @param text text (may be null)
	 * @param suffix suffix
	 * @param ignoreCase whether to ignore the case
	 * @return true when it ends with the suffix
	 */
	public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
		if (text == null || suffix == null || suffix.length() > text.length()) {
			return false;
		}
		return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
	}

	// ------------------------------------------------------------------ patterns

	/**
	 * Matches a text against a SQL LIKE pattern ('%' any run, '_' one character, '\' escapes),
	 * ignoring case. A pattern without wildcards is a plain comparison.
	 * @param pattern pattern
	 * @param text text
	 * @return true when the text matches
	 */
	public static boolean matchesPattern(String pattern, String text) {
		if (pattern == null || text == null) {
			return pattern == text;
		}
		return likeAt(pattern.toLowerCase(Locale.ENGLISH), 0, text.toLowerCase(Locale.ENGLISH), 0);
	}

	private static boolean likeAt(String p, int pi, String t, int ti) {
		while (pi < p.length()) {
			char c = p.charAt(pi);
			if (c == '%') {
				while (pi < p.length() && p.charAt(pi) == '%') {
					pi++;
				}
				if (pi == p.length()) {
					return true;
				}
				for (int k = ti; k <= t.length(); k++) {
					if (likeAt(p, pi, t, k)) {
						return true;
					}
				}
				return false;
			}
			if (ti >= t.length()) {
				return false;
			}
			if (c == '_') {
				pi++;
				ti++;
				continue;
			}
			if (c == '\\' && pi + 1 < p.length()) {
				pi++;
				c = p.charAt(pi);
			}
			if (c != t.charAt(ti)) {
				return false;
			}
			pi++;
			ti++;
		}
		return ti == t.length();
	}

	/** LIKE match of a value against a pattern; see {@link #matchesPattern}. */
	public static boolean like(String pattern, String text) {
		return matchesPattern(pattern, text);
	}

	/** See {@link #matchesPattern}. */
	public static boolean matches(String pattern, String text) {
		return matchesPattern(pattern, text);
	}

	/** See {@link #matchesPattern}. */
	public static boolean isLike(String pattern, String text) {
		return matchesPattern(pattern, text);
	}

	/**
	 * Matches a path against a wildcard path, where '*' and '%' stand for any run of characters.
	 * @param pattern wildcard path
	 * @param path path
	 * @return true when the path matches
	 */
	public static boolean wildcardMatch(String pattern, String path) {
		if (pattern == null || path == null) {
			return pattern == path;
		}
		return globAt(pattern, 0, path, 0);
	}

	private static boolean globAt(String p, int pi, String t, int ti) {
		while (pi < p.length()) {
			char c = p.charAt(pi);
			if (c == '*' || c == '%') {
				while (pi < p.length() && (p.charAt(pi) == '*' || p.charAt(pi) == '%')) {
					pi++;
				}
				if (pi == p.length()) {
					return true;
				}
				for (int k = ti; k <= t.length(); k++) {
					if (globAt(p, pi, t, k)) {
						return true;
					}
				}
				return false;
			}
			if (ti >= t.length() || c != t.charAt(ti)) {
				return false;
			}
			pi++;
			ti++;
		}
		return ti == t.length();
	}

	/** See {@link #wildcardMatch}. */
	public static boolean matchesPath(String pattern, String path) {
		return wildcardMatch(pattern, path);
	}

	/** See {@link #wildcardMatch}. */
	public static boolean namesMatch(String pattern, String path) {
		return wildcardMatch(pattern, path);
	}

	/**
	 * Puts the escape character before each of the given special characters that is not a LIKE
	 * wildcard ('%' or '_') and not already escaped, so that only the wildcards keep a meaning.
	 * @param text text
	 * @param specials special characters
	 * @param escape escape character
	 * @return escaped text
	 */
	public static String escape(String text, char[] specials, char escape) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == escape && i + 1 < text.length()) {
				sb.append(c).append(text.charAt(++i));
				continue;
			}
			if (c != '%' && c != '_' && indexOf(specials, c) >= 0) {
				sb.append(escape);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static int indexOf(char[] chars, char c) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == c) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns whether the LIKE pattern holds an unescaped wildcard ('%' or '_'). When it does not,
	 * the literal text (with the escapes removed) is written to the builder.
	 * @param pattern pattern (escape character '\')
	 * @param literal receives the literal text
	 * @return true when the pattern has a wildcard
	 */
	public static boolean hasPattern(String pattern, StringBuilder literal) {
		if (pattern == null) {
			return false;
		}
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '\\' && i + 1 < pattern.length()) {
				literal.append(pattern.charAt(++i));
			} else if (c == '%' || c == '_') {
				return true;
			} else {
				literal.append(c);
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ case and names

	/** The string, or "" for null. */
	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The part of the string from the start index to its end (indexes are clamped to the string).
	 * @param s string (may be null)
	 * @param start start index
	 * @return part
	 */
	public static String substring(String s, int start) {
		return s == null ? null : substring(s, start, s.length());
	}

	/**
	 * The part of the string between two indexes (clamped to the string).
	 * @param s string (may be null)
	 * @param start start index
	 * @param end end index (exclusive)
	 * @return part
	 */
	public static String substring(String s, int start, int end) {
		if (s == null) {
			return null;
		}
		start = Math.max(0, Math.min(start, s.length()));
		end = Math.max(start, Math.min(end, s.length()));
		return s.substring(start, end);
	}

	/**
	 * Parses a long.
	 * @param value text
	 * @return number
	 * @throws NumberFormatException when the text is not a number
	 */
	public static long parseLong(String value) {
		return Long.parseLong(value.trim());
	}

	/**
	 * Hides the secret values of a connection string (password, key, secret, token properties).
	 * @param connection connection string ("a=1;Password=x")
	 * @return connection string with the secrets replaced by "********"
	 */
	public static String maskConnectionString(String connection) {
		if (connection == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String part : splitTokens(connection, false, ';', false, true)) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			int eq = part.indexOf('=');
			String key = eq < 0 ? "" : part.substring(0, eq).trim().toLowerCase(Locale.ENGLISH);
			if (eq >= 0 && (key.contains("password") || key.contains("pwd") || key.contains("secret")
					|| key.contains("key") || key.contains("token"))) {
				sb.append(part, 0, eq + 1).append("********");
			} else {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * A random text of 43 URL-safe characters (32 random bytes, Base64url).
	 * @throws SqlException when the platform has no SHA1PRNG secure random generator
	 */
	public static String randomString() throws SqlException {
		byte[] bytes = new byte[32];
		try {
			java.security.SecureRandom.getInstance("SHA1PRNG").nextBytes(bytes);
		} catch (java.security.NoSuchAlgorithmException ex) {
			throw new SqlException("SqlException", "No secure random generator: " + ex.getMessage(), ex);
		}
		return encodeBase64Url(bytes);
	}

	/** Whether the feature is available on this platform: the Android features are not. */
	public static boolean isFeatureAvailable(int feature) {
		String vendor = System.getProperty("java.vendor", "") + System.getProperty("java.vm.vendor", "");
		return !vendor.toLowerCase(Locale.ENGLISH).contains("android");
	}

	/** Trims the string, null-safe. */
	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/**
	 * Upper-cases the string (English rules), null-safe.
	 * @param s string
	 * @return upper-cased string
	 */
	public static String toUpper(String s) {
		return s == null ? null : s.toUpperCase(Locale.ENGLISH);
	}

	/** Normalizes the case of an identifier (to upper case); see {@link #toUpper}. */
	public static String normalizeCase(String s) {
		return toUpper(s);
	}

	/**
	 * Lower-cases the string (English rules), null-safe.
	 * @param s string
	 * @return lower-cased string
	 */
	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Normalizes a key or name for lookups: trimmed and lower-cased.
	 * @param s key
	 * @return normalized key
	 */
	public static String normalize(String s) {
		return s == null ? null : s.trim().toLowerCase(Locale.ENGLISH);
	}

	/** See {@link #normalize}. */
	public static String normalizeKey(String s) {
		return normalize(s);
	}

	/** See {@link #normalize}. */
	public static String normalizeName(String s) {
		return normalize(s);
	}

	/**
	 * Upper-cases the first letter and lower-cases the rest ("get" gives "Get").
	 * @param s string
	 * @return title-cased string
	 */
	public static String toTitleCase(String s) {
		if (isNullOrEmpty(s)) {
			return s;
		}
		return s.substring(0, 1).toUpperCase(Locale.ENGLISH) + s.substring(1).toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Removes one pair of surrounding quotes ("", '', ``) or brackets ([]) from a name.
	 * @param s name
	 * @return unquoted name
	 */
	public static String unquote(String s) {
		if (s == null || s.length() < 2) {
			return s;
		}
		char first = s.charAt(0);
		char last = s.charAt(s.length() - 1);
		if ((first == '"' && last == '"') || (first == '\'' && last == '\'') || (first == '`' && last == '`')
				|| (first == '[' && last == ']')) {
			String inner = s.substring(1, s.length() - 1);
			if (first == '[') {
				return inner.replace("]]", "]");
			}
			String q = String.valueOf(first);
			return inner.replace(q + q, q);
		}
		return s;
	}

	/** Trims a column header and removes its quotes; see {@link #unquote}. */
	public static String prepareName(String s) {
		return s == null ? null : unquote(s.trim());
	}

	/**
	 * Turns a text into an identifier: each character that is not a letter, digit or underscore
	 * becomes an underscore, and a leading digit gets an underscore before it.
	 * @param s text
	 * @return identifier
	 */
	public static String toIdentifier(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 1);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		}
		if (sb.length() > 0 && Character.isDigit(sb.charAt(0))) {
			sb.insert(0, '_');
		}
		return sb.toString();
	}

	/** Simple column name; see {@link #toIdentifier}. */
	public static String simplifyName(String s) {
		return toIdentifier(s);
	}

	/** Column name cleaned to an identifier; see {@link #toIdentifier}. */
	public static String clean(String s) {
		return toIdentifier(s);
	}

	/** Alias of a column in a query; see {@link #toIdentifier}. */
	public static String toAliasName(String s) {
		return toIdentifier(s);
	}

	/**
	 * Returns the name, or the name with a counter appended when it is already used (ignoring case).
	 * @param used names already used
	 * @param name name
	 * @param register whether to add the result to the used names
	 * @return unique name
	 */
	public static String uniqueName(List<String> used, String name, boolean register) {
		String result = name;
		int counter = 1;
		while (containsName(used, result)) {
			result = name + counter;
			counter++;
		}
		if (register) {
			used.add(result);
		}
		return result;
	}

	private static boolean containsName(List<String> names, String name) {
		for (String n : names) {
			if (equalsIgnoreCase(n, name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Qualifies a name with a prefix: "prefix.name", or the name alone when the prefix is empty.
	 * @param prefix prefix (table name, wrapper)
	 * @param name name
	 * @return qualified name
	 */
	public static String qualifyName(String prefix, String name) {
		return isNullOrEmpty(prefix) ? name : prefix + "." + name;
	}

	/** See {@link #qualifyName}. */
	public static String qualify(String prefix, String name) {
		return qualifyName(prefix, name);
	}

	/**
	 * Returns the name under which a formatter or function reports errors and documents itself:
	 * the name {@link FormatterRegistry} has for its class, else the simple class name, lower case,
	 * without its "Formatter", "Function" or "Attribute" suffix.
	 * @param source formatter or function
	 * @return name
	 */
	public static String nameOf(Object source) {
		String registered = FormatterRegistry.nameOf(source.getClass());
		if (registered != null) {
			return registered.toLowerCase(Locale.ENGLISH);
		}
		String name = source.getClass().getSimpleName();
		String[] suffixes = new String[] { "Formatter", "Function", "Attribute" };
		for (String suffix : suffixes) {
			if (name.endsWith(suffix) && name.length() > suffix.length()) {
				name = name.substring(0, name.length() - suffix.length());
				break;
			}
		}
		return name.toLowerCase(Locale.ENGLISH);
	}

	/** See {@link #nameOf}. */
	public static String getClassName(Object source) {
		return nameOf(source);
	}

	/** See {@link #nameOf}. */
	public static String getName(Object source) {
		return nameOf(source);
	}

	/** See {@link #nameOf}. */
	public static String getSimpleName(Object source) {
		return nameOf(source);
	}

	/** See {@link #nameOf}. */
	public static String sourceName(Object source) {
		return nameOf(source);
	}

	/** See {@link #nameOf}. */
	public static String functionName(Object source) {
		return nameOf(source);
	}

	// ------------------------------------------------------------------ splitting and joining

	/**
	 * Splits a text at each occurrence of the delimiter.
	 * @param text text (null gives an empty array)
	 * @param trim whether to trim the parts
	 * @param delimiter delimiter (a literal string)
	 * @param removeEmpty whether to leave out empty parts
	 * @return parts
	 */
	public static String[] splitList(String text, boolean trim, String delimiter, boolean removeEmpty) {
		List<String> parts = new ArrayList<String>();
		if (text == null) {
			return new String[0];
		}
		if (isNullOrEmpty(delimiter)) {
			parts.add(trim ? text.trim() : text);
		} else {
			int start = 0;
			while (true) {
				int i = text.indexOf(delimiter, start);
				String part = i < 0 ? text.substring(start) : text.substring(start, i);
				if (trim) {
					part = part.trim();
				}
				if (!(removeEmpty && part.length() == 0)) {
					parts.add(part);
				}
				if (i < 0) {
					break;
				}
				start = i + delimiter.length();
			}
		}
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Splits a text at each of the delimiter characters (as a schema script's "GET, POST" at ',' and ' '),
	 * leaving out the empty parts between two delimiters.
	 * @param text text (null gives an empty array)
	 * @param trim whether to trim the parts
	 * @param delimiters the characters that delimit the parts
	 * @return parts
	 */
	public static String[] split(String text, boolean trim, String delimiters) {
		if (text == null || delimiters == null || delimiters.length() < 2) {
			return splitList(text, trim, delimiters, false);
		}
		List<String> parts = new ArrayList<String>();
		StringTokenizer tokens = new StringTokenizer(text, delimiters);
		while (tokens.hasMoreTokens()) {
			String part = tokens.nextToken();
			parts.add(trim ? part.trim() : part);
		}
		return parts.toArray(new String[parts.size()]);
	}

	/** See {@link #splitList}. */
	public static String[] split(String text, boolean trim, char delimiter) {
		return splitList(text, trim, String.valueOf(delimiter), false);
	}

	/** Splits a comma-separated list; see {@link #splitList}. */
	public static String[] split(String text, boolean trim) {
		return splitList(text, trim, ",", false);
	}

	/** See {@link #splitList}. */
	public static String[] split(String text, String delimiter) {
		return splitList(text, false, delimiter, false);
	}

	/** See {@link #splitList}. */
	public static String[] split(String text, char delimiter) {
		return splitList(text, false, String.valueOf(delimiter), false);
	}

	/** See {@link #splitList}. */
	public static String[] splitByDelimiter(String text, boolean trim, String delimiter) {
		return splitList(text, trim, delimiter, false);
	}

	/** See {@link #splitList}. */
	public static String[] splitTokens(String text, boolean trim, String delimiter) {
		return splitList(text, trim, delimiter, false);
	}

	/** Splits a text into lines at the given newline; see {@link #splitList}. */
	public static String[] splitLines(String text, boolean trim, String newline, boolean removeEmpty) {
		return splitList(text, trim, newline, removeEmpty);
	}

	/**
	 * Splits a list of names at the delimiter, leaving delimiters inside quotes ("", '', ``) or
	 * brackets ([]) alone.
	 * @param text text
	 * @param trim whether to trim the parts
	 * @param delimiter delimiter
	 * @param removeEmpty whether to leave out empty parts
	 * @param keepQuoted whether quotes and brackets protect delimiters
	 * @return parts
	 */
	public static String[] splitTokens(String text, boolean trim, char delimiter, boolean removeEmpty, boolean keepQuoted) {
		List<String> parts = new ArrayList<String>();
		if (text == null) {
			return new String[0];
		}
		StringBuilder cur = new StringBuilder();
		char close = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (close != 0) {
				if (c == close) {
					close = 0;
				}
				cur.append(c);
			} else if (c == delimiter) {
				addPart(parts, cur.toString(), trim, removeEmpty);
				cur.setLength(0);
			} else {
				if (keepQuoted) {
					if (c == '"' || c == '\'' || c == '`') {
						close = c;
					} else if (c == '[') {
						close = ']';
					}
				}
				cur.append(c);
			}
		}
		addPart(parts, cur.toString(), trim, removeEmpty);
		return parts.toArray(new String[parts.size()]);
	}

	private static void addPart(List<String> parts, String part, boolean trim, boolean removeEmpty) {
		if (trim) {
			part = part.trim();
		}
		if (!(removeEmpty && part.length() == 0)) {
			parts.add(part);
		}
	}

	/**
	 * Splits a text into the tokens between any of the delimiter characters (empty tokens are
	 * skipped).
	 * @param text text
	 * @param delimiters delimiter characters
	 * @return tokens
	 */
	public static String[] tokenize(String text, String delimiters) {
		if (text == null) {
			return new String[0];
		}
		StringTokenizer st = new StringTokenizer(text, delimiters);
		String[] result = new String[st.countTokens()];
		for (int i = 0; i < result.length; i++) {
			result[i] = st.nextToken();
		}
		return result;
	}

	/**
	 * Joins the parts with the separator.
	 * @param separator separator
	 * @param parts parts
	 * @param skipEmpty whether to leave out null and empty parts
	 * @return joined text
	 */
	public static String join(String separator, String[] parts, boolean skipEmpty) {
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			boolean first = true;
			for (String part : parts) {
				if (skipEmpty && isNullOrEmpty(part)) {
					continue;
				}
				if (!first) {
					sb.append(separator);
				}
				sb.append(part == null ? "" : part);
				first = false;
			}
		}
		return sb.toString();
	}

	/** See {@link #join(String, String[], boolean)}. */
	public static String join(String separator, String[] parts) {
		return join(separator, parts, false);
	}

	/**
	 * Appends the second text to the first; a null part counts as empty.
	 * @param a first text
	 * @param b second text
	 * @return concatenation
	 */
	public static String concat(String a, String b) {
		return (a == null ? "" : a) + (b == null ? "" : b);
	}

	/** Returns a new list holding the values. */
	public static List<String> toList(String[] values) {
		List<String> result = new ArrayList<String>();
		if (values != null) {
			result.addAll(Arrays.asList(values));
		}
		return result;
	}

	/** Returns a new vector holding the values. */
	public static Vector<String> toVector(String[] values) {
		Vector<String> result = new Vector<String>();
		if (values != null) {
			result.addAll(Arrays.asList(values));
		}
		return result;
	}

	/** Returns the values of the list as an array. */
	public static String[] toArray(List<String> values) {
		return values.toArray(new String[values.size()]);
	}

	/** Adds all the values (if any) to the collection. */
	public static <T> void addAll(Collection<T> target, T[] values) {
		if (values != null) {
			target.addAll(Arrays.asList(values));
		}
	}

	/**
	 * Returns a sorted copy of the values.
	 * @param values values
	 * @return sorted copy
	 */
	public static String[] sorted(String[] values) {
		String[] copy = values.clone();
		Arrays.sort(copy);
		return copy;
	}

	/** See {@link #sorted}. */
	public static String[] sortedCopy(String[] values) {
		return sorted(values);
	}

	// ------------------------------------------------------------------ replacing and formatting

	/**
	 * Replaces each occurrence of a literal text.
	 * @param text text (may be null)
	 * @param from text to replace
	 * @param to replacement
	 * @return result
	 */
	public static String replace(String text, String from, String to) {
		if (text == null || isNullOrEmpty(from)) {
			return text;
		}
		return text.replace(from, to == null ? "" : to);
	}

	/**
	 * Replaces each occurrence of a literal text, ignoring case.
	 * @param text text
	 * @param from text to replace
	 * @param to replacement
	 * @return result
	 */
	public static String replaceIgnoreCase(String text, String from, String to) {
		if (text == null || isNullOrEmpty(from)) {
			return text;
		}
		String lower = text.toLowerCase(Locale.ENGLISH);
		String lowerFrom = from.toLowerCase(Locale.ENGLISH);
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int i = lower.indexOf(lowerFrom);
		while (i >= 0) {
			sb.append(text, start, i).append(to);
			start = i + from.length();
			i = lower.indexOf(lowerFrom, start);
		}
		sb.append(text.substring(start));
		return sb.toString();
	}

	/**
	 * Replaces each match of a regular expression.
	 * @param text text (may be null)
	 * @param regex regular expression
	 * @param replacement replacement
	 * @return result
	 */
	public static String replaceAll(String text, String regex, String replacement) {
		return text == null ? null : text.replaceAll(regex, replacement);
	}

	/** See {@link #replaceAll}. */
	public static String replaceRegex(String text, String regex, String replacement) {
		return replaceAll(text, regex, replacement);
	}

	/**
	 * Replaces the tokens "{name}" of a template with the values of the map (names ignore case).
	 * @param template template
	 * @param values token values
	 * @return result
	 */
	public static String replaceTokens(String template, Map<String, String> values) {
		String result = template;
		for (Map.Entry<String, String> entry : values.entrySet()) {
			result = replaceIgnoreCase(result, "{" + entry.getKey() + "}", entry.getValue());
		}
		return result;
	}

	/**
	 * Replaces the placeholders {0}, {1}... of the pattern with the arguments.
	 * @param pattern pattern
	 * @param args arguments (null gives an empty text)
	 * @return formatted text
	 */
	public static String format(String pattern, String... args) {
		if (pattern == null || args == null) {
			return pattern;
		}
		StringBuilder sb = new StringBuilder(pattern.length() + 32);
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			if (c == '{') {
				int close = pattern.indexOf('}', i);
				if (close > i + 1) {
					String index = pattern.substring(i + 1, close);
					int n = parseInt(index, -1);
					if (n >= 0 && n < args.length && isDigits(index)) {
						sb.append(args[n] == null ? "" : args[n]);
						i = close + 1;
						continue;
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return s.length() > 0;
	}

	/** See {@link #format}. */
	public static String formatArg(String pattern, String arg) {
		return format(pattern, arg);
	}

	/** See {@link #format}. */
	public static String formatSingle(String pattern, String arg) {
		return format(pattern, arg);
	}

	// ------------------------------------------------------------------ quoting and escaping

	/**
	 * Quotes a value as a string literal of Cosmos DB SQL: single quotes, with inner quotes and backslashes escaped by a backslash.
	 * @param value value
	 * @return literal
	 */
	public static String quote(String value) {
		return "'" + (value == null ? "" : value.replace("\\", "\\\\").replace("'", "\\'")) + "'";
	}

	/**
	 * Escapes a text for a JSON string.
	 * @param value text
	 * @param addQuotes whether to put double quotes around the result
	 * @return escaped text
	 */
	public static String escapeJson(String value, boolean addQuotes) {
		if (value == null) {
			return addQuotes ? "null" : "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 8);
		if (addQuotes) {
			sb.append('"');
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		if (addQuotes) {
			sb.append('"');
		}
		return sb.toString();
	}

	/** Appends the value as a quoted JSON string; see {@link #escapeJson}. */
	public static void appendQuoted(String value, StringBuilder builder) {
		builder.append(escapeJson(value, true));
	}

	/**
	 * Decodes the escapes of a JSON string.
	 * @param value JSON string text
	 * @param stripQuotes whether to remove surrounding double quotes first
	 * @return decoded text
	 */
	public static String unescapeJson(String value, boolean stripQuotes) {
		if (value == null) {
			return null;
		}
		if (stripQuotes && value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
			value = value.substring(1, value.length() - 1);
		}
		if (value.indexOf('\\') < 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c != '\\' || i + 1 >= value.length()) {
				sb.append(c);
				continue;
			}
			char n = value.charAt(++i);
			switch (n) {
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'u':
				if (i + 4 < value.length()) {
					sb.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					sb.append(n);
				}
				break;
			default:
				sb.append(n);
			}
		}
		return sb.toString();
	}

	/** See {@link #unescapeJson}. */
	public static String unescape(String value, boolean stripQuotes) {
		return unescapeJson(value, stripQuotes);
	}

	/** See {@link #unescapeJson}. */
	public static String decode(String value, boolean stripQuotes) {
		return unescapeJson(value, stripQuotes);
	}

	/**
	 * Returns a SQL literal as the value of a JSON node: when the comparison is not case sensitive,
	 * the JSON keywords true, false and null are written in lower case.
	 * @param value literal text
	 * @param caseSensitive whether values are case sensitive
	 * @return node value
	 */
	public static String toJsonValue(String value, boolean caseSensitive) {
		if (value != null && !caseSensitive
				&& (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false") || value.equalsIgnoreCase("null"))) {
			return value.toLowerCase(Locale.ENGLISH);
		}
		return value;
	}

	/**
	 * Decodes the XML entities of a text (the five named ones and numeric references).
	 * @param value text
	 * @return decoded text
	 */
	public static String unescapeXml(String value) {
		if (value == null || value.indexOf('&') < 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder(value.length());
		int i = 0;
		while (i < value.length()) {
			char c = value.charAt(i);
			int semi = c == '&' ? value.indexOf(';', i) : -1;
			if (semi > i + 1 && semi - i <= 10) {
				String entity = value.substring(i + 1, semi);
				String decoded = null;
				if ("lt".equals(entity)) {
					decoded = "<";
				} else if ("gt".equals(entity)) {
					decoded = ">";
				} else if ("amp".equals(entity)) {
					decoded = "&";
				} else if ("quot".equals(entity)) {
					decoded = "\"";
				} else if ("apos".equals(entity)) {
					decoded = "'";
				} else if (entity.startsWith("#x") || entity.startsWith("#X")) {
					decoded = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
				} else if (entity.startsWith("#") && isDigits(entity.substring(1))) {
					decoded = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
				}
				if (decoded != null) {
					sb.append(decoded);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * Decodes a URL-encoded text (UTF-8).
	 * @param value encoded text
	 * @return decoded text
	 * @throws SqlException when the text holds a malformed escape ("%" not followed by two hex digits)
	 */
	public static String urlDecode(String value) throws SqlException {
		if (value == null) {
			return null;
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		} catch (IllegalArgumentException ex) {
			throw new SqlException("SqlException", "Cannot URL-decode [" + value + "]: " + ex.getMessage(), ex);
		}
	}

	/**
	 * URL-encodes a text (UTF-8).
	 * @param value text
	 * @return encoded text
	 */
	public static String urlEncode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Encodes a key for use in a URL or file name; see {@link #urlEncode}. */
	public static String encodeName(String key) {
		return urlEncode(key);
	}

	/**
	 * Returns the readable form of an encoded object name (URL-decoded).
	 * @param name encoded name
	 * @return readable name
	 * @throws UnsupportedEncodingException when UTF-8 is not supported
	 */
	public static String quoteName(String name) throws UnsupportedEncodingException {
		return name == null ? null : URLDecoder.decode(name, "UTF-8");
	}

	/**
	 * Parses a query string ("a=1&b=2") into names and URL-decoded values.
	 * @param query query string (a leading '?' is skipped)
	 * @param names receives the names
	 * @param values receives the values
	 */
	public static void parseQuery(String query, Vector<String> names, Vector<String> values) throws SqlException {
		if (isNullOrEmpty(query)) {
			return;
		}
		if (query.startsWith("?")) {
			query = query.substring(1);
		}
		for (String pair : tokenize(query, "&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			names.add(urlDecode(name));
			values.add(urlDecode(value));
		}
	}

	/** See {@link #parseQuery}. */
	public static void parseQueryString(String query, Vector<String> names, Vector<String> values) throws SqlException {
		parseQuery(query, names, values);
	}

	// ------------------------------------------------------------------ numbers and booleans

	/**
	 * Parses a boolean setting: true, yes, on and 1 are true; false, no, off and 0 are false;
	 * anything else (or null) gives the default.
	 * @param value text
	 * @param def default
	 * @return value
	 */
	public static boolean toBoolean(String value, boolean def) {
		if (value == null) {
			return def;
		}
		String v = value.trim();
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1")) {
			return true;
		}
		if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off") || v.equals("0")) {
			return false;
		}
		return def;
	}

	/** See {@link #toBoolean}. */
	public static boolean parseBoolean(String value, boolean def) {
		return toBoolean(value, def);
	}

	/** See {@link #toBoolean}. */
	public static boolean parseFlag(String value, boolean def) {
		return toBoolean(value, def);
	}

	/** See {@link #toBoolean}. */
	public static boolean isEnabled(String value, boolean def) {
		return toBoolean(value, def);
	}

	/** See {@link #toBoolean}. */
	public static boolean asBoolean(String value, boolean def) {
		return toBoolean(value, def);
	}

	/**
	 * Parses an integer, or gives the default when the text is null or not a number.
	 * @param value text
	 * @param def default
	 * @return number
	 */
	public static int parseInt(String value, int def) {
		if (value == null) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/**
	 * Parses an integer.
	 * @param value text
	 * @return number
	 * @throws NumberFormatException when the text is not a number
	 */
	public static int parseInt(String value) {
		return Integer.parseInt(value.trim());
	}

	/** See {@link #parseInt(String)}. */
	public static int toInt(String value) {
		return parseInt(value);
	}

	/**
	 * Parses an integer setting: a text that is not a number (or null) gives the default.
	 * @param value text
	 * @param def default
	 * @return number
	 * @throws SqlException when the text is a whole number too large for an int
	 */
	public static int toInt(String value, int def) throws SqlException {
		if (value == null) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			if (value.trim().matches("[-+]?\\d+")) {
				throw new SqlException("SqlException", "The number [" + value.trim() + "] is out of the range of an integer.");
			}
			return def;
		}
	}

	/** See {@link #parseInt(String, int)}. */
	public static int parseIntOr(String value, int def) {
		return parseInt(value, def);
	}

	/** See {@link #parseInt(String, int)}. */
	public static int parseIntOrDefault(String value, int def) {
		return parseInt(value, def);
	}

	/** Parses a short, or gives the default. */
	public static short parseShort(String value, short def) {
		if (value == null) {
			return def;
		}
		try {
			return Short.parseShort(value.trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/** Parses a float, or gives the default. */
	public static float parseFloat(String value, float def) {
		if (value == null) {
			return def;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/** Parses a double, or gives the default. */
	public static double parseDouble(String value, double def) {
		if (value == null) {
			return def;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/** See {@link #parseDouble}. */
	public static double toDouble(String value, double def) {
		return parseDouble(value, def);
	}

	/** Parses a big integer, or gives the default. */
	public static BigInteger parseBigInteger(String value, BigInteger def) {
		if (value == null) {
			return def;
		}
		try {
			return new BigInteger(value.trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/**
	 * Returns whether the text is a decimal number (optional sign, digits, fraction, exponent).
	 * @param value text
	 * @return true when numeric
	 */
	public static boolean isNumeric(String value) {
		return value != null && value.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}

	/**
	 * Formats a double without a trailing ".0" and without exponent.
	 * @param value number
	 * @return text
	 */
	public static String formatDouble(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return Double.toString(value);
		}
		BigDecimal d = BigDecimal.valueOf(value).stripTrailingZeros();
		return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
	}

	/** Decimal text of an integer. */
	public static String intToString(int value) {
		return Integer.toString(value);
	}

	/** See {@link #intToString}. */
	public static String valueOf(int value) {
		return intToString(value);
	}

	/** See {@link #intToString}. */
	public static String indexToString(int value) {
		return intToString(value);
	}

	/** See {@link #intToString}. */
	public static String toText(int value) {
		return intToString(value);
	}

	/** Decimal text of an integer, or null for null. */
	public static String toText(Integer value) {
		return value == null ? null : intToString(value.intValue());
	}

	/**
	 * Returns the text of a value: characters and UTF-8 bytes become a string, other objects their
	 * toString(), null stays null.
	 * @param value value
	 * @return text
	 */
	public static String toStringValue(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof char[]) {
			return new String((char[]) value);
		}
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		return value.toString();
	}

	// ------------------------------------------------------------------ bytes, Base64, hex

	/**
	 * Encodes the text in the given character set.
	 * @param value text
	 * @param charset character set name (null or empty for UTF-8)
	 * @return bytes
	 */
	public static byte[] getBytes(String value, String charset) {
		if (value == null) {
			return null;
		}
		return value.getBytes(isNullOrEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
	}

	/** UTF-8 bytes of the text. */
	public static byte[] getBytes(String value) {
		return getBytes(value, null);
	}

	/** See {@link #getBytes(String)}. */
	public static byte[] toUtf8Bytes(String value) {
		return getBytes(value, null);
	}

	/** See {@link #getBytes(String)}. */
	public static byte[] toBytes(String value) {
		return getBytes(value, null);
	}

	/**
	 * Decodes bytes in the given character set.
	 * @param data bytes
	 * @param offset offset
	 * @param length number of bytes
	 * @param charset character set name (null or empty for UTF-8)
	 * @return text
	 */
	public static String newString(byte[] data, int offset, int length, String charset) {
		if (data == null) {
			return null;
		}
		return new String(data, offset, length, isNullOrEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
	}

	/** See {@link #newString(byte[], int, int, String)}. */
	public static String newString(byte[] data, String charset) {
		return data == null ? null : newString(data, 0, data.length, charset);
	}

	/** See {@link #newString(byte[], int, int, String)}. */
	public static String decodeBytes(byte[] data, String charset) {
		return newString(data, charset);
	}

	/**
	 * Text of the bytes, one character per byte (ISO-8859-1), so that any bytes survive the way
	 * back through {@link #stringToBytes}.
	 * @param data bytes
	 * @return text
	 */
	public static String bytesToString(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Bytes of the text, one byte per character (ISO-8859-1); see {@link #bytesToString}.
	 * @param value text
	 * @return bytes
	 */
	public static byte[] stringToBytes(String value) {
		return value == null ? null : value.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** UTF-8 text of the bytes. */
	public static String toText(byte[] data) {
		return newString(data, null);
	}

	/** UTF-8 text of part of the bytes. */
	public static String toText(byte[] data, int offset, int length) {
		return newString(data, offset, length, null);
	}

	/** The text of a builder, or null. */
	public static String toText(CharSequence value) {
		return value == null ? null : value.toString();
	}

	/** An empty byte array. */
	public static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Copies part of a byte array.
	 * @param data bytes
	 * @param offset first byte
	 * @param length number of bytes
	 * @return copy
	 */
	public static byte[] copyRange(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	/** A copy of the bytes, or null for null. */
	public static byte[] copyOf(byte[] data) {
		return data == null ? null : data.clone();
	}

	/** The two byte arrays one after the other. */
	public static byte[] concat(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/** Whether two byte arrays hold the same bytes (two nulls are equal). */
	public static boolean bytesEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/**
	 * Reads a big-endian unsigned number of 1 to 8 bytes.
	 * @param data bytes
	 * @param offset first byte
	 * @param length number of bytes
	 * @return number
	 */
	public static long readLong(byte[] data, int offset, int length) {
		long result = 0;
		for (int i = 0; i < length; i++) {
			result = (result << 8) | (data[offset + i] & 0xFF);
		}
		return result;
	}

	/** Reads a big-endian unsigned number of 1 to 4 bytes; see {@link #readLong}. */
	public static int readUnsigned(byte[] data, int offset, int length) {
		return (int) readLong(data, offset, length);
	}

	/**
	 * Writes the low bytes of a number big-endian.
	 * @param value number
	 * @param data target
	 * @param offset first byte
	 * @param length number of bytes
	 */
	public static void writeUnsigned(long value, byte[] data, int offset, int length) {
		for (int i = length - 1; i >= 0; i--) {
			data[offset + i] = (byte) value;
			value >>>= 8;
		}
	}

	/** The four big-endian bytes of an int. */
	public static byte[] intToBytes(int value) {
		byte[] result = new byte[4];
		writeUnsigned(value, result, 0, 4);
		return result;
	}

	/**
	 * Reads a DER length at the position (short or long form), without going past the limit.
	 * @param data bytes
	 * @param pos position of the length
	 * @param limit end of the data
	 * @return length, or -1 for the indefinite form
	 */
	public static int readLength(byte[] data, int pos, int limit) {
		if (pos >= limit) {
			throw new IllegalArgumentException("The length is missing.");
		}
		int first = data[pos] & 0xFF;
		if (first < 0x80) {
			return first;
		}
		int count = first & 0x7F;
		if (count == 0) {
			return -1;
		}
		if (count > 4 || pos + 1 + count > limit) {
			throw new IllegalArgumentException("Invalid length encoding.");
		}
		return readUnsigned(data, pos + 1, count);
	}

	/**
	 * Whether the data looks binary: it holds control characters other than tab, CR and LF, or
	 * bytes outside ASCII.
	 * @param data bytes
	 * @return true when binary
	 */
	public static boolean isBinary(byte[] data) {
		for (byte b : data) {
			int c = b & 0xFF;
			if ((c < 0x20 && c != '\t' && c != '\r' && c != '\n') || c >= 0x7F) {
				return true;
			}
		}
		return false;
	}

	/** Whether the data is PEM text (holds a "-----BEGIN" line). */
	public static boolean isPemText(byte[] data) {
		return data != null && bytesToString(data).contains("-----BEGIN");
	}

	/**
	 * Decodes the Base64 body of a PEM block ("-----BEGIN label-----"); data without the block is
	 * decoded whole.
	 * @param pem PEM text
	 * @param label block label ("CERTIFICATE")
	 * @return DER bytes
	 */
	public static byte[] unwrapPem(byte[] pem, String label) {
		String text = bytesToString(pem);
		String begin = "-----BEGIN " + label + "-----";
		String end = "-----END " + label + "-----";
		int start = text.indexOf(begin);
		if (start >= 0) {
			start += begin.length();
			int stop = text.indexOf(end, start);
			text = text.substring(start, stop < 0 ? text.length() : stop);
		}
		return Base64.getMimeDecoder().decode(text.trim());
	}

	/**
	 * Wraps DER bytes as a PEM block with 64-character lines.
	 * @param der bytes
	 * @param label block label ("PRIVATE KEY")
	 * @return PEM text bytes
	 */
	public static byte[] toPem(byte[] der, String label) {
		String body = Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encodeToString(der);
		String pem = "-----BEGIN " + label + "-----\r\n" + body + "\r\n-----END " + label + "-----\r\n";
		return stringToBytes(pem);
	}

	/** Decodes Base64 bytes (white space is ignored). */
	public static byte[] decodeBase64(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}

	/** Base64 of the bytes, as bytes, with CRLF every 76 characters when asked. */
	public static byte[] toBase64Bytes(byte[] data, boolean breakLines) {
		return breakLines ? Base64.getMimeEncoder().encode(data) : Base64.getEncoder().encode(data);
	}

	/** Lower-case hexadecimal text of the bytes. */
	public static String toHex(byte[] data) {
		return toHex(data, 0, data.length);
	}

	/** Lower-case hexadecimal text of part of the bytes. */
	public static String toHex(byte[] data, int offset, int length) {
		return new String(toHexChars(copyRange(data, offset, length), true));
	}

	/**
	 * Encodes part of the bytes in a codec format (1 Base64, 2 quoted-printable, 3 URL, 6 MD5,
	 * 7 SHA-1, 8 hex, 14 Base64url, 15 SHA-256; see {@link AbstractCodec}).
	 * @param format format
	 * @param data bytes
	 * @param offset first byte
	 * @param length number of bytes
	 * @param breakLines whether to break long lines
	 * @return encoded bytes
	 */
	public static byte[] encode(int format, byte[] data, int offset, int length, boolean breakLines) {
		EncodingCodec codec = new EncodingCodec(null, new Object());
		codec.setFormat(format);
		return codec.encode(copyRange(data, offset, length), breakLines);
	}

	/** See {@link #encode(int, byte[], int, int, boolean)}. */
	public static byte[] encode(int format, byte[] data, int offset, int length) {
		return encode(format, data, offset, length, false);
	}

	/** See {@link #encode(int, byte[], int, int, boolean)}. */
	public static byte[] encode(int format, byte[] data) {
		return encode(format, data, 0, data.length, false);
	}

	/** Encodes the UTF-8 bytes of a text in a codec format; see {@link #encode(int, byte[])}. */
	public static String encode(int format, String text) {
		return bytesToString(encode(format, toBytes(text == null ? "" : text)));
	}

	/**
	 * Decodes bytes of a codec format (Base64, quoted-printable, URL, hex...).
	 * @param format format
	 * @param data encoded bytes
	 * @return decoded bytes
	 */
	public static byte[] decode(int format, byte[] data) {
		EncodingCodec codec = new EncodingCodec(null, new Object());
		codec.setFormat(format);
		return codec.decode(data, false);
	}

	/**
	 * The bytes of a text given in a codec format; format 0 takes the UTF-8 bytes of the text.
	 * @param value text
	 * @param format codec format, or 0
	 * @return bytes
	 */
	public static byte[] fromString(String value, int format) {
		byte[] bytes = toBytes(value);
		return format == 0 ? bytes : decode(format, bytes);
	}

	/**
	 * HMAC-SHA1 of the UTF-8 bytes of a text.
	 * @param key key
	 * @param text text
	 * @return MAC
	 */
	public static byte[] keyedHash(byte[] key, String text) {
		try {
			javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
			mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA1"));
			return mac.doFinal(toBytes(text));
		} catch (java.security.GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Decodes bytes in the given character set and gives the UTF-8 bytes of the text. */
	public static byte[] convertCharset(byte[] data, String charset) {
		return toBytes(newString(data, charset));
	}

	/** A string of the characters. */
	public static String newString(char[] chars) {
		return chars == null ? null : new String(chars);
	}

	/**
	 * Encodes bytes in Base64.
	 * @param data bytes
	 * @return Base64 text
	 */
	public static String toBase64(byte[] data) {
		return data == null ? null : Base64.getEncoder().encodeToString(data);
	}

	/** See {@link #toBase64}. */
	public static String encodeBase64(byte[] data) {
		return toBase64(data);
	}

	/** See {@link #toBase64}. */
	public static String encodeBytes(byte[] data) {
		return toBase64(data);
	}

	/** Base64 of the UTF-8 bytes of the text. */
	public static String encodeString(String value) {
		return toBase64(getBytes(value));
	}

	/** See {@link #encodeString}. */
	public static String base64Encode(String value) {
		return encodeString(value);
	}

	/**
	 * Decodes Base64 text (white space is ignored).
	 * @param value Base64 text
	 * @return bytes
	 */
	public static byte[] decodeToBytes(String value) {
		return value == null ? null : Base64.getMimeDecoder().decode(value);
	}

	/**
	 * Encodes bytes in URL-safe Base64 without padding (as JWT does).
	 * @param data bytes
	 * @return Base64url text
	 */
	public static String encodeBase64Url(byte[] data) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	/** Base64url of the UTF-8 bytes of the text; see {@link #encodeBase64Url}. */
	public static String toBase64Url(String value) {
		return encodeBase64Url(getBytes(value));
	}

	/**
	 * Writes bytes as hexadecimal digits.
	 * @param data bytes
	 * @param lowerCase whether to use lower-case digits
	 * @return hex characters
	 */
	public static char[] toHexChars(byte[] data, boolean lowerCase) {
		char[] digits = lowerCase ? HEX_LOWER : HEX_UPPER;
		char[] result = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			result[2 * i] = digits[(data[i] >> 4) & 0xF];
			result[2 * i + 1] = digits[data[i] & 0xF];
		}
		return result;
	}

	/** See {@link #toHexChars}. */
	public static char[] encodeBytes(byte[] data, boolean lowerCase) {
		return toHexChars(data, lowerCase);
	}

	/** A new random GUID text. */
	public static String newGuid() {
		return UUID.randomUUID().toString();
	}

	/** The current time. */
	public static Date now() {
		return new Date(System.currentTimeMillis());
	}

	// ------------------------------------------------------------------ dates

	/**
	 * Parses a date text, in the given format when there is one, else in any known format.
	 * @param value date text
	 * @param reference date that supplies the parts the text leaves out
	 * @param format input format, or null to detect it
	 * @return date
	 * @throws Exception when the text is not a date
	 */
	public static ClockProvider parseDate(String value, ClockProvider reference, String format) throws Exception {
		return ClockProvider.parse(value, reference, format);
	}

	/** See {@link #parseDate}. */
	public static ClockProvider createFormatter(String value, ClockProvider reference, String format) throws Exception {
		return parseDate(value, reference, format);
	}

	// ------------------------------------------------------------------ exceptions

	/**
	 * Returns the message of an exception, or its class name when it has none.
	 * @param e exception
	 * @return message
	 */
	public static String getErrorMessage(Throwable e) {
		if (e == null) {
			return "";
		}
		String msg = e.getMessage();
		return msg == null ? e.getClass().getName() : msg;
	}

	/** See {@link #getErrorMessage}. */
	public static String describe(Throwable e) {
		return getErrorMessage(e);
	}

	/** See {@link #getErrorMessage}. */
	public static String getMessage(Throwable e) {
		return getErrorMessage(e);
	}

	/** See {@link #getErrorMessage}. */
	public static String errorMessage(Throwable e) {
		return getErrorMessage(e);
	}

	/** See {@link #getErrorMessage}. */
	public static String exceptionMessage(Throwable e) {
		return getErrorMessage(e);
	}

	/** See {@link #getErrorMessage}. */
	public static String messageOf(Throwable e) {
		return getErrorMessage(e);
	}

	/** See {@link #getErrorMessage}. */
	public static String describeError(Throwable e) {
		return getErrorMessage(e);
	}

	/** See {@link #getErrorMessage}. */
	public static String errorText(Throwable e) {
		return getErrorMessage(e);
	}

	/** See {@link #getErrorMessage}. */
	public static String toMessage(Throwable e) {
		return getErrorMessage(e);
	}

	/** See {@link #getErrorMessage}. */
	public static String getExceptionMessage(Throwable e) {
		return getErrorMessage(e);
	}

	/** See {@link #getErrorMessage}. */
	public static String formatError(Throwable e) {
		return getErrorMessage(e);
	}

	/** The message of the exception, trimmed. */
	public static String trimMessage(Throwable e) {
		return getErrorMessage(e).trim();
	}

	/**
	 * Cleans an error text for display: line breaks and runs of white space become one space.
	 * @param message error text
	 * @return cleaned text
	 */
	public static String cleanMessage(String message) {
		return message == null ? null : message.replaceAll("\\s+", " ").trim();
	}

	/**
	 * Returns the error code of an exception: the code of the engine's exceptions, the SQL state of
	 * JDBC exceptions, else "500".
	 * @param e exception
	 * @return code
	 */
	public static String getErrorCode(Throwable e) {
		if (e instanceof SqlException) {
			return String.valueOf(((SqlException) e).getCode());
		}
		if (e instanceof SQLException) {
			SQLException se = (SQLException) e;
			return se.getSQLState() != null ? se.getSQLState() : String.valueOf(se.getErrorCode());
		}
		return "500";
	}

	/**
	 * Returns the stack trace of an exception as text.
	 * @param e exception
	 * @return stack trace
	 */
	public static String getStackTraceString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/** See {@link #getStackTraceString}. */
	public static String stackTraceOf(Throwable e) {
		return getStackTraceString(e);
	}

	// ------------------------------------------------------------------ paths and files

	/**
	 * Returns the scheme of a URL ("http" for "http://host"), or null when there is none. Drive
	 * letters ("C:\") are not schemes.
	 * @param url URL
	 * @return scheme or null
	 */
	public static String getScheme(String url) {
		if (url == null) {
			return null;
		}
		int i = url.indexOf(':');
		if (i < 2) {
			return null;
		}
		for (int k = 0; k < i; k++) {
			char c = url.charAt(k);
			if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
				return null;
			}
		}
		return url.substring(0, i);
	}

	/** Whether the text is a URL ("scheme://..."). */
	public static boolean isUrl(String value) {
		return getScheme(value) != null && value.indexOf("://") == getScheme(value).length();
	}

	/**
	 * Turns a "file:" URL into a local path; other texts are returned as they are.
	 * @param value URL or path
	 * @return path
	 */
	public static String fileUrlToPath(String value) {
		if (value != null && equalsIgnoreCase("file", getScheme(value))) {
			try {
				return new File(new URI(value.replace(" ", "%20"))).getPath();
			} catch (Exception ex) {
				String path = value.substring(5);
				while (path.startsWith("//")) {
					path = path.substring(1);
				}
				try {
					return urlDecode(path);
				} catch (SqlException notEncoded) {
					return path;
				}
			}
		}
		return value;
	}

	/** See {@link #fileUrlToPath}. */
	public static String toLocalPath(String value) {
		return fileUrlToPath(value);
	}

	/** Whether the path is absolute. */
	public static boolean isAbsolutePath(String path) {
		return path != null && new File(path).isAbsolute();
	}

	/**
	 * Combines a directory and a name; an absolute name stays as it is.
	 * @param dir directory (may be empty)
	 * @param name name or relative path
	 * @return combined path
	 */
	public static String combinePath(String dir, String name) {
		if (isNullOrEmpty(dir) || isAbsolutePath(name)) {
			return name;
		}
		if (isNullOrEmpty(name)) {
			return dir;
		}
		return new File(dir, name).getPath();
	}

	/** See {@link #combinePath}. */
	public static String joinPath(String dir, String name) {
		return combinePath(dir, name);
	}

	/** See {@link #combinePath}; with a trailing separator when asked. */
	public static String joinPath(String dir, String name, boolean trailingSeparator) {
		return withSeparator(combinePath(dir, name), trailingSeparator);
	}

	private static String withSeparator(String path, boolean trailingSeparator) {
		if (trailingSeparator && path != null && !path.endsWith(File.separator)) {
			return path + File.separator;
		}
		return path;
	}

	/**
	 * Makes a path absolute and normalized; "file:" URLs become paths and "~" the home directory.
	 * @param path path
	 * @param trailingSeparator whether to end the result with a separator
	 * @return normalized path
	 */
	public static String normalizePath(String path, boolean trailingSeparator) {
		if (isNullOrEmpty(path)) {
			return path;
		}
		String p = fileUrlToPath(path);
		if (p.equals("~") || p.startsWith("~/") || p.startsWith("~\\")) {
			p = System.getProperty("user.home") + p.substring(1);
		}
		String result = new File(p).getAbsoluteFile().toPath().normalize().toString();
		return withSeparator(result, trailingSeparator);
	}

	/** See {@link #normalizePath(String, boolean)}. */
	public static String normalizePath(String path) {
		return normalizePath(path, false);
	}

	/** See {@link #normalizePath(String, boolean)}. */
	public static String resolvePath(String path) {
		return normalizePath(path, false);
	}

	/** The path of the name relative to the base, normalized; see {@link #normalizePath}. */
	public static String resolvePath(String base, String path, boolean trailingSeparator) {
		return normalizePath(combinePath(base, path), trailingSeparator);
	}

	/**
	 * Returns the directory part of a path, or null when it has none.
	 * @param path path
	 * @return directory
	 */
	public static String getDirectory(String path) {
		return path == null ? null : new File(path).getParent();
	}

	/** See {@link #getDirectory}. */
	public static String directoryOf(String path) {
		return getDirectory(path);
	}

	/** See {@link #getDirectory}. */
	public static String getDirectoryName(String path) {
		return getDirectory(path);
	}

	/** The file name part of a path. */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(i + 1);
	}

	/** The extension of a path with its dot (".rsd"), or "" when it has none. */
	public static String getExtension(String path) {
		String name = getFileName(path);
		if (name == null) {
			return "";
		}
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i);
	}

	/** The file name of a path without its extension. */
	public static String getBaseName(String path) {
		String name = getFileName(path);
		if (name == null) {
			return null;
		}
		int i = name.lastIndexOf('.');
		return i <= 0 ? name : name.substring(0, i);
	}

	/**
	 * Turns a resource name into a file name: the characters that file systems refuse become '_'.
	 * @param name resource name
	 * @return file name
	 */
	public static String toFileName(String name) {
		return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/** Whether a file or directory exists at the path. */
	public static boolean exists(String path) {
		return !isNullOrEmpty(path) && new File(path).exists();
	}

	/** Whether a file (not a directory) exists at the path. */
	public static boolean fileExists(String path) {
		return !isNullOrEmpty(path) && new File(path).isFile();
	}

	/** See {@link #fileExists}. */
	public static boolean isFilePath(String path) {
		return fileExists(path);
	}

	/** Whether a directory exists at the path. */
	public static boolean directoryExists(String path) {
		return !isNullOrEmpty(path) && new File(path).isDirectory();
	}

	/**
	 * Creates the directory and its missing parents.
	 * @param path directory
	 * @return true when the directory exists afterwards
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Lists the files of a directory whose names match a wildcard ("*.dll"), ignoring case.
	 * @param dir directory
	 * @param pattern wildcard pattern
	 * @return full paths (empty when none or no directory)
	 */
	public static String[] listFiles(String dir, String pattern) {
		List<String> result = new ArrayList<String>();
		File[] files = isNullOrEmpty(dir) ? null : new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && wildcardMatch(pattern.toLowerCase(Locale.ENGLISH), f.getName().toLowerCase(Locale.ENGLISH))) {
					result.add(f.getPath());
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Reads a whole file as text.
	 * @param path file
	 * @param charset character set name (null or empty for UTF-8)
	 * @return content
	 * @throws IOException when the file cannot be read
	 */
	public static String readText(String path, String charset) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return new String(readAll(in), isNullOrEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Reads a UTF-8 file; see {@link #readText}. */
	public static String readFile(String path) throws IOException {
		return readText(path, null);
	}

	/**
	 * Re-reads a text whose characters are the raw bytes (ISO-8859-1) of text in another character
	 * set, as decoded in that character set.
	 * @param text text holding raw bytes
	 * @param charset character set of the bytes
	 * @return decoded text
	 */
	public static String convertCharset(String text, String charset) {
		if (text == null) {
			return null;
		}
		return new String(text.getBytes(StandardCharsets.ISO_8859_1), Charset.forName(charset));
	}

	/**
	 * Returns the content of a file when the text names one, else the text itself (inline data
	 * such as a PEM certificate).
	 * @param source file path or inline text
	 * @param fileOnly whether the text must name an existing file
	 * @return content
	 * @throws IOException when the file cannot be read, or is missing while required
	 */
	public static String loadText(String source, boolean fileOnly) throws IOException {
		if (fileExists(source)) {
			return readFile(source);
		}
		if (fileOnly) {
			throw new java.io.FileNotFoundException(source);
		}
		return source;
	}

	/**
	 * Writes a text to a file (UTF-8), creating the missing directories.
	 * @param context the calling operation (not used for the write itself)
	 * @param content text
	 * @param fileName file
	 * @param append whether to append instead of replacing the file
	 */
	public static void writeToFile(Object context, String content, String fileName, boolean append) {
		try {
			File file = new File(fileName);
			if (file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			Writer w = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8);
			try {
				w.write(content == null ? "" : content);
			} finally {
				w.close();
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/** See {@link #writeToFile}. */
	public static void writeFile(Object context, String content, String fileName, boolean append) {
		writeToFile(context, content, fileName, append);
	}

	/**
	 * Appends a text to a file (UTF-8), creating the file when needed.
	 * @param text text
	 * @param fileName file
	 */
	public static void appendToFile(String text, String fileName) {
		writeToFile(null, text, fileName, true);
	}

	/**
	 * Opens a file for writing, replacing its content.
	 * @param fileName file
	 * @return stream
	 * @throws AsnException (304) when the file cannot be opened
	 */
	public static java.io.OutputStream openFile(String fileName) {
		try {
			return new FileOutputStream(fileName);
		} catch (IOException ex) {
			throw new AsnException(304, "Cannot open the file \"" + fileName + "\": " + ex.getMessage());
		}
	}

	/** Whether the path names an entry of the driver's archive ("jar://..."). */
	public static boolean isResourcePath(String path) {
		return startsWith(path, ARCHIVE_PREFIX, true);
	}

	/** See {@link #isResourcePath}. */
	public static boolean isArchivePath(String path) {
		return isResourcePath(path);
	}

	/** The resource name of an archive path ("jar://a/b.rsd" gives "a/b.rsd"). */
	public static String resourceName(String path) {
		return isResourcePath(path) ? path.substring(ARCHIVE_PREFIX.length()) : path;
	}

	/**
	 * Lists the entries of the driver's archive (the jar or class directory that holds this class)
	 * that lie under the folder named by an archive path.
	 * @param path archive path ("jar://folder")
	 * @return entry names ("folder/name.rsd")
	 * @throws IOException when the archive cannot be read
	 */
	public static List<String> listArchiveEntries(String path) throws IOException {
		String folder = resourceName(path).replace('\\', '/');
		while (folder.startsWith("/")) {
			folder = folder.substring(1);
		}
		if (folder.length() > 0 && !folder.endsWith("/")) {
			folder = folder + "/";
		}
		List<String> result = new ArrayList<String>();
		CodeSource source = StringUtils.class.getProtectionDomain().getCodeSource();
		if (source == null) {
			return result;
		}
		File root;
		try {
			URL location = source.getLocation();
			root = new File(location.toURI());
		} catch (Exception ex) {
			throw new IOException(ex);
		}
		if (root.isDirectory()) {
			File[] files = new File(root, folder).listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						result.add(folder + f.getName());
					}
				}
			}
		} else {
			ZipFile zip = new ZipFile(root);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					String name = entry.getName();
					if (!entry.isDirectory() && name.startsWith(folder) && name.indexOf('/', folder.length()) < 0) {
						result.add(name);
					}
				}
			} finally {
				zip.close();
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ rows and property bags

	/**
	 * Copies the values of one property bag into another.
	 * @param source source bag
	 * @param target target bag
	 * @param clearTarget whether to empty the target first
	 * @throws SqlException on invalid verbosity
	 */
	public static void copyProperties(PropertyBag source, PropertyBag target, boolean clearTarget) throws SqlException {
		if (clearTarget) {
			target.clear(null);
		}
		Vector keys = source.keyNames();
		for (Object key : keys) {
			String name = (String) key;
			for (int i = 0; i < source.valueCount(name); i++) {
				target.setValueAt(name, source.valueAt(name, i), i);
			}
		}
	}

	/** Copies the settings of an operation into its properties; see {@link #copyProperties}. */
	public static void applySettings(PropertyBag settings, PropertyBag properties, boolean clearTarget) throws SqlException {
		copyProperties(settings, properties, clearTarget);
	}

	/**
	 * Records the JSON paths of an operation in its properties (several paths are comma-separated);
	 * paths that are null are left out.
	 * @param properties properties
	 * @param errorMessagePaths paths of the error message
	 * @param errorCodePaths paths of the error code
	 * @param responsePaths paths of the response
	 * @param resultPaths paths of the results
	 * @param countPath path of the row count
	 * @param dataPaths paths of the data rows
	 * @param nextPaths paths of the next page link
	 * @param totalPath path of the total count
	 */
	public static void applyPaths(PropertyBag properties, String[] errorMessagePaths, String[] errorCodePaths,
			String[] responsePaths, String[] resultPaths, String countPath, String[] dataPaths, String[] nextPaths,
			String totalPath) {
		setPath(properties, "errormessagepath", errorMessagePaths);
		setPath(properties, "errorcodepath", errorCodePaths);
		setPath(properties, "responsepath", responsePaths);
		setPath(properties, "resultpath", resultPaths);
		setPath(properties, "countpath", countPath == null ? null : new String[] { countPath });
		setPath(properties, "datapath", dataPaths);
		setPath(properties, "nextpath", nextPaths);
		setPath(properties, "totalpath", totalPath == null ? null : new String[] { totalPath });
	}

	private static void setPath(PropertyBag properties, String key, String[] paths) {
		if (paths != null && paths.length > 0) {
			properties.set(key, join(",", paths, true));
		}
	}

	/**
	 * Copies the attributes of one row into another.
	 * @param source source row
	 * @param target target row
	 * @param keepExisting whether attributes the target already has keep their value
	 */
	public static void copyAttributes(ResultRow source, ResultRow target, boolean keepExisting) {
		HashMap index = source.getKeyIndex();
		// a row that never held a value has no index of its columns: nothing to copy
		if (index == null)
			return;
		synchronized (index) {
			for (Object key : index.keySet()) {
				String name = (String) key;
				if (keepExisting && target.getAttribute(name) != null) {
					continue;
				}
				target.setAttribute(name, source.getAttribute(name));
			}
		}
	}

	/** See {@link #copyAttributes}. */
	public static void copyRow(ResultRow source, ResultRow target, boolean keepExisting) {
		copyAttributes(source, target, keepExisting);
	}

	/** Copies the inputs of a command into a row; see {@link #copyAttributes}. */
	public static void applyInputs(ResultRow inputs, ResultRow target, boolean keepExisting) {
		copyAttributes(inputs, target, keepExisting);
	}
}
