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

	// ---------------------------------------------------------------- services (OData) and output writers

	/** The name under which {@link #parseKeys} stores a key value given without a name. */
	public static final String DEFAULT_KEY = "_defaultVALUE";

	/**
	 * Reads the key predicate of the resource of an OData path: <code>Customers('John')</code>
	 * gives the key value John (stored under {@link #DEFAULT_KEY}), <code>Orders(OrderID=1,Ship='x')</code>
	 * the values of OrderID and Ship. Quoted values lose their quotes (and typed literals such as
	 * <code>guid'...'</code> their type prefix; a doubled quote stands for one); a number keeps its
	 * digits without an OData type suffix (<code>1L</code>, <code>2.5M</code>).
	 * @param path the path (<code>/Customers('John')/Orders</code>)
	 * @param output receives the key values
	 * @return whether the path has a key predicate with at least one value
	 */
	public static boolean parseKeys(String path, ParameterSet output) {
		if (StringUtils.isNullOrEmpty(path)) {
			return false;
		}
		int i = 0;
		while (i < path.length() && path.charAt(i) == '/') {
			i++;
		}
		// the opening parenthesis of the first segment
		int open = -1;
		for (; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '/') {
				return false;
			}
			if (c == '(') {
				open = i;
				break;
			}
		}
		if (open < 0) {
			return false;
		}
		Vector<String> parts = new Vector<String>();
		StringBuilder part = new StringBuilder();
		boolean inQuote = false;
		boolean closed = false;
		for (i = open + 1; i < path.length(); i++) {
			char c = path.charAt(i);
			if (inQuote) {
				if (c == '\'') {
					if (i + 1 < path.length() && path.charAt(i + 1) == '\'') {
						part.append("''");
						i++;
						continue;
					}
					inQuote = false;
				}
				part.append(c);
			} else if (c == '\'') {
				inQuote = true;
				part.append(c);
			} else if (c == ',') {
				parts.add(part.toString());
				part = new StringBuilder();
			} else if (c == ')') {
				closed = true;
				break;
			} else {
				part.append(c);
			}
		}
		if (!closed) {
			return false;
		}
		parts.add(part.toString());
		boolean found = false;
		for (String p : parts) {
			String name = DEFAULT_KEY;
			String value = p;
			int eq = indexOutsideQuotes(p, '=');
			if (eq >= 0) {
				name = p.substring(0, eq).trim();
				value = p.substring(eq + 1);
			}
			value = value.trim();
			if (value.length() == 0 || name.length() == 0) {
				continue;
			}
			output.set(name, keyLiteral(value));
			found = true;
		}
		return found;
	}

	/** The position of a character outside single quotes, or -1. */
	private static int indexOutsideQuotes(String text, char ch) {
		boolean inQuote = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
			} else if (c == ch && !inQuote) {
				return i;
			}
		}
		return -1;
	}

	/** The value of an OData key literal: 'text', guid'...', datetime'...', 12, 12L, 2.5M... */
	private static String keyLiteral(String literal) {
		int quote = literal.indexOf('\'');
		if (quote >= 0 && literal.endsWith("'") && literal.length() - 1 > quote) {
			return literal.substring(quote + 1, literal.length() - 1).replace("''", "'");
		}
		if (literal.length() > 1 && "LlMmDdFf".indexOf(literal.charAt(literal.length() - 1)) >= 0
				&& literal.substring(0, literal.length() - 1).matches("[-+]?[0-9]+(\\.[0-9]+)?([eE][-+]?[0-9]+)?")) {
			return literal.substring(0, literal.length() - 1);
		}
		return literal;
	}

	/**
	 * Reads the body of a request into an item: a JSON object (each property an attribute, an array
	 * of values an array attribute <code>name#</code>, an object or an array of objects its JSON text,
	 * annotations such as <code>@odata.type</code> and <code>__metadata</code> left out), an Atom entry
	 * (the elements of its <code>m:properties</code>, <code>m:null="true"</code> giving null), or form
	 * data (<code>a=1&amp;b=2</code>). The content type of the request (<code>data:contenttype</code>
	 * of the item <code>_data</code> of the run) chooses the form, else the first character of the body.
	 * @param context the run of the request
	 * @param target receives the values
	 * @param data the body
	 * @param append whether values are appended to the attributes the item has (else they replace them)
	 */
	public static void parsePostData(ServiceContext context, ParameterSet target, String data, boolean append) throws SqlException {
		if (data == null || data.trim().length() == 0) {
			return;
		}
		String body = data.trim();
		String contentType = null;
		ParameterSet dataItem = context == null ? null : context.getParameterSet(RequestContext.DATA_ITEM);
		if (dataItem != null) {
			contentType = dataItem.getValue("data:contenttype");
		}
		contentType = contentType == null ? "" : contentType.toLowerCase();
		ParameterSet values = new ParameterSet(target.getName());
		if (contentType.contains("json") || (!contentType.contains("xml") && !contentType.contains("form") && (body.startsWith("{") || body.startsWith("[")))) {
			readJsonEntity(body, values);
		} else if (contentType.contains("xml") || body.startsWith("<")) {
			readAtomEntry(body, values);
		} else {
			Vector<String> names = new Vector<String>();
			Vector<String> vals = new Vector<String>();
			StringUtils.parseQuery(body, names, vals);
			for (int i = 0; i < names.size(); i++) {
				values.add(names.get(i), vals.get(i));
			}
		}
		for (String name : values.findKeys("*")) {
			if (!append) {
				target.removeAttribute(name);
			}
			for (String value : values.getValues(name)) {
				target.add(name, value);
			}
		}
	}

	/** Reads the properties of an Atom entry (or the child elements of the root when it has no m:properties). */
	private static void readAtomEntry(String body, ParameterSet values) throws SqlException {
		org.w3c.dom.Document doc;
		try {
			javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			doc = factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(body)));
		} catch (Exception e) {
			throw new SqlException("rsb:dataservices", "The request body is not a valid Atom entry: " + e.getMessage(), e);
		}
		org.w3c.dom.NodeList props = doc.getElementsByTagNameNS("*", "properties");
		org.w3c.dom.Element parent = props.getLength() > 0 ? (org.w3c.dom.Element)props.item(0) : doc.getDocumentElement();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) {
				continue;
			}
			org.w3c.dom.Element e = (org.w3c.dom.Element)n;
			String name = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
			String isNull = null;
			org.w3c.dom.NamedNodeMap attrs = e.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				org.w3c.dom.Node a = attrs.item(i);
				String local = a.getLocalName() != null ? a.getLocalName() : a.getNodeName();
				if (local.equals("null") || local.endsWith(":null")) {
					isNull = a.getNodeValue();
				}
			}
			values.add(name, "true".equalsIgnoreCase(isNull) ? null : e.getTextContent());
		}
	}

	/**
	 * Reads the JSON body of a request (an object, or an array whose first object is taken): its scalar members, the
	 * arrays of scalars as name# values, the other objects and arrays as their JSON text; annotations are left out.
	 */
	private static void readJsonEntity(String body, ParameterSet values) throws SqlException {
		JsonNavigator navigator = new JsonNavigator(null, new Object());
		navigator.setReturnAll(true);
		navigator.setJson(body);
		JsonNode entity;
		try {
			entity = navigator.select("").getFirstChild();
		} catch (SqlException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException("rsb:dataservices", "The request body is not valid JSON: " + e.getMessage(), e);
		}
		if (isJson(entity, '[')) {
			entity = entity.getFirstChild();
		}
		if (entity == null) {
			return;
		}
		if (!isJson(entity, '{')) {
			throw new SqlException("rsb:dataservices", "The request body is not valid JSON: expected an object.");
		}
		for (JsonNode member = entity.getFirstChild(); member != null; member = member.getNext()) {
			String name = member.getName();
			if (name.startsWith("@") || name.startsWith("odata.") || name.equals("__metadata")) {
				continue;
			}
			boolean scalars = isJson(member, '[');
			for (JsonNode item = member.getFirstChild(); scalars && item != null; item = item.getNext()) {
				scalars = item.getChildCount() == 0 && !isJson(item, '{') && !isJson(item, '[');
			}
			if (scalars) {
				String arrayName = name.endsWith("#") ? name : name + "#";
				values.removeAttribute(arrayName);
				for (JsonNode item = member.getFirstChild(); item != null; item = item.getNext()) {
					values.add(arrayName, item.getValue());
				}
			} else {
				values.set(name, member.getValue());
			}
		}
	}

	/** Whether the node is a JSON object ('{') or array ('['): its value is its JSON text. */
	private static boolean isJson(JsonNode node, char open) {
		return node != null && node.getValue() != null && node.getValue().startsWith(String.valueOf(open))
				&& (node.getChildCount() > 0 || node.getValue().trim().length() == 2);
	}

	/**
	 * Sets an output option: <code>Name=Value</code>, or <code>Name</code> alone for the value true.
	 * @param option the option
	 * @param options the options (by lower-case name)
	 */
	public static void setOption(String option, Map<String, String> options) {
		if (StringUtils.isNullOrEmpty(option) || options == null) {
			return;
		}
		int eq = option.indexOf('=');
		String name = (eq < 0 ? option : option.substring(0, eq)).trim();
		String value = eq < 0 ? "true" : option.substring(eq + 1).trim();
		if (name.length() > 0) {
			options.put(name.toLowerCase(), value);
		}
	}

	/**
	 * Whether the query string of a request (<code>name=value</code> pairs separated by tabs) has
	 * a parameter (name without case).
	 */
	public static boolean hasParameter(String name, ServiceContext.RequestInfo request) {
		if (request == null || StringUtils.isNullOrEmpty(request.queryString) || StringUtils.isNullOrEmpty(name)) {
			return false;
		}
		for (String pair : request.queryString.split("\t")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (key.trim().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The parts of the name of an attribute: its namespace prefix (<code>rss</code> of
	 * <code>rss:title</code>, null without one) and its local name; null for an empty name.
	 */
	public static ColumnNameInfo findMetadata(String name) {
		if (StringUtils.isNullOrEmpty(name)) {
			return null;
		}
		int colon = name.indexOf(':');
		if (colon > 0 && colon < name.length() - 1) {
			return new ColumnNameInfo(name.substring(0, colon), name.substring(colon + 1));
		}
		return new ColumnNameInfo(null, name);
	}
}
