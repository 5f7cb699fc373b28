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

	/**
	 * Finds the script file of a resource: the name (<code>ns:name</code> or <code>ns.name</code>)
	 * with <code>.rsb</code> or <code>.rsd</code>, in the base path (taken relative to the directory
	 * of the script being run when it is not absolute).
	 * @param rctx the request
	 * @param basePath the directory to look in, or null/empty for the directory of the script being run
	 * @param name the resource name
	 * @return the script file
	 * @throws SqlException when there is no such script
	 */
	public static File locateResource(RequestContext rctx, String basePath, String name) throws SqlException {
		String fileName = name.replace(':', '.');
		if (fileName.startsWith("."))
			fileName = fileName.substring(1);
		String scriptDir = rctx == null ? null : rctx.getScriptDirectory();
		File dir;
		if (basePath == null || basePath.length() == 0)
			dir = scriptDir == null ? new File(".") : new File(scriptDir);
		else {
			dir = new File(basePath);
			if (!dir.isAbsolute() && scriptDir != null)
				dir = new File(scriptDir, basePath);
		}
		String[] extensions = { ".rsb", ".rsd" };
		for (String ext : extensions) {
			File f = new File(dir, fileName + ext);
			if (f.isFile())
				return f;
		}
		File f = new File(dir, fileName);
		if (f.isFile())
			return f;
		throw new SqlException("rsb:ScriptNotFound", "No script was found for the resource " + name + " in " + dir.getPath() + ".");
	}

	/**
	 * The full name of a file: its path with / as the separator.
	 * @param file the file
	 * @return the full name
	 */
	public static String getFullName(File file) {
		return file.getPath().replace(File.separatorChar, '/');
	}

	/** The output formats a request can ask for with a flag (<code>?@html</code>, <code>?@json</code>...). */
	private static final String[] OUTPUT_FORMATS = { "html", "json", "xml", "rss", "atom", "csv", "tsv", "soap" };

	/**
	 * The output format the parameters of a request ask for: the first flag among them
	 * (<code>@html</code>, <code>@json</code>...) that names an output format.
	 * @param params the input item of the request
	 * @return the format without the '@', or null when the parameters ask for none
	 */
	public static String getFormat(ParameterSet params) {
		if (params == null) {
			return null;
		}
		for (String name : params.findKeys("@*")) {
			String format = name.substring(1).toLowerCase();
			for (String known : OUTPUT_FORMATS) {
				if (known.equals(format)) {
					return format;
				}
			}
		}
		return null;
	}

	/**
	 * The URL of the web request being handled on this thread, without its query string; empty
	 * when there is no web request.
	 * @return base URL
	 */
	public static String getBaseUrl() {
		HttpContext context = HttpContextHolder.getCurrent();
		if (context == null || context.getRequest() == null || context.getRequest().getUrl() == null) {
			return "";
		}
		String url = context.getRequest().getUrl();
		int q = url.indexOf('?');
		return q >= 0 ? url.substring(0, q) : url;
	}

	/**
	 * Parses a list of TLS protocols into an SSLEnabledProtocols bit mask (the bits of SSL2 12,
	 * SSL3 48, TLS1 192, TLS1.1 768, TLS1.2 3072, TLS1.3 12288). The list is either the mask as a
	 * number, or protocol names separated by commas ("TLS1.2,TLSv1.3", "SSL3", "ALL"); names of no
	 * protocol are passed over.
	 * @param protocols the list
	 * @return the mask, 0 for an empty list
	 */
	public static int parseProtocols(String protocols) {
		if (StringUtils.isNullOrEmpty(protocols) || protocols.trim().length() == 0) {
			return 0;
		}
		String list = protocols.trim();
		try {
			return Integer.parseInt(list);
		} catch (NumberFormatException e) {
			// names
		}
		int mask = 0;
		for (String name : splitValues(list, ",;")) {
			String n = name.toUpperCase().replace("V", "").replace("_", ".").replace(" ", "");
			if (n.equals("ALL")) {
				mask |= 12 | 48 | 192 | 768 | 3072 | 12288;
			} else if (n.equals("SSL2") || n.equals("SSL2.0")) {
				mask |= 12;
			} else if (n.equals("SSL3") || n.equals("SSL3.0")) {
				mask |= 48;
			} else if (n.equals("TLS1") || n.equals("TLS1.0")) {
				mask |= 192;
			} else if (n.equals("TLS1.1")) {
				mask |= 768;
			} else if (n.equals("TLS1.2")) {
				mask |= 3072;
			} else if (n.equals("TLS1.3")) {
				mask |= 12288;
			}
		}
		return mask;
	}

	/**
	 * Normalizes the input item of a request as its parameters were read: names that cannot be
	 * attribute names are encoded, and a plain name given several values becomes an array
	 * (<code>name#</code>).
	 * @param input the input item
	 */
	public static void normalizeInput(ParameterSet input) {
		if (input == null) {
			return;
		}
		for (String name : input.findKeys("*")) {
			String[] values = input.getValues(name);
			String target = name;
			if (resolveName(target) == null) {
				target = StringUtils.encodeName(target);
			}
			if (values.length > 1 && !target.endsWith("#")) {
				target = target + "#";
			}
			if (target.equals(name)) {
				continue;
			}
			input.removeAttribute(name);
			for (String value : values) {
				input.add(target, value);
			}
		}
	}
}
