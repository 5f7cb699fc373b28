package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON document into rows: the object at the root (or each object of an array at the
 * root) gives one row, whose values are named by the paths of the members ("a", "a.b"); arrays
 * inside an object are kept as their JSON text. Not strict, it also takes names without quotes
 * and text after the document.
 */
public class JsonDocumentReader {
	private char separator = '.';
	private boolean strict = true;
	private final List<ResultRow> rows = new ArrayList<ResultRow>();

	private String text;
	private int pos;

	/** A reader with the settings of a driver (a map that may give the SeparatorCharacter). */
	public JsonDocumentReader(Object settings) {
		if (settings instanceof Map) {
			for (Object o : ((Map) settings).entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if ("SeparatorCharacter".equalsIgnoreCase(String.valueOf(e.getKey())) && e.getValue() != null
						&& e.getValue().toString().length() > 0) {
					separator = e.getValue().toString().charAt(0);
				}
			}
		}
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/** The rows read by the last {@link #parse}. */
	public List<ResultRow> getRows() {
		return rows;
	}

	/**
	 * Reads the document. The root path ("/json") names the document itself; a longer path
	 * ("/json/items") names the member whose object or array gives the rows.
	 */
	public void parse(String json, String rootPath) throws SqlException {
		rows.clear();
		text = json == null ? "" : json;
		pos = 0;
		Object value = readValue();
		skipSpace();
		if (strict && pos < text.length()) {
			throw error("Unexpected text after the JSON document");
		}
		String[] steps = rootPath == null ? new String[0] : rootPath.split("/");
		for (int i = 2; i < steps.length && value instanceof Map; i++) {
			value = ((Map) value).get(steps[i]);
		}
		if (value instanceof List) {
			for (Object item : (List) value) {
				addRow(item);
			}
		} else if (value != null) {
			addRow(value);
		}
	}

	private void addRow(Object value) {
		ResultRow row = new ResultRow();
		if (value instanceof Map) {
			flatten(row, "", (Map<String, Object>) value);
		} else {
			row.set("value", toText(value));
		}
		rows.add(row);
	}

	private void flatten(ResultRow row, String prefix, Map<String, Object> object) {
		for (Map.Entry<String, Object> e : object.entrySet()) {
			String name = prefix.length() == 0 ? e.getKey() : prefix + separator + e.getKey();
			if (e.getValue() instanceof Map) {
				row.set(name, toJson(e.getValue()));
				flatten(row, name, (Map<String, Object>) e.getValue());
			} else {
				row.set(name, toText(e.getValue()));
			}
		}
	}

	/** The text of a value: strings as they are, numbers and literals as written, arrays as JSON. */
	private static String toText(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Literal) {
			return ((Literal) value).text;
		}
		return toJson(value);
	}

	private static String toJson(Object value) {
		StringBuilder sb = new StringBuilder();
		writeJson(value, sb);
		return sb.toString();
	}

	private static void writeJson(Object value, StringBuilder sb) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			sb.append(StringUtils.escapeJson((String) value, true));
		} else if (value instanceof Literal) {
			sb.append(((Literal) value).text);
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Object o : ((Map) value).entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if (!first) {
					sb.append(',');
				}
				first = false;
				sb.append(StringUtils.escapeJson((String) e.getKey(), true)).append(':');
				writeJson(e.getValue(), sb);
			}
			sb.append('}');
		} else {
			sb.append('[');
			boolean first = true;
			for (Object item : (List) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeJson(item, sb);
			}
			sb.append(']');
		}
	}

	/** A number, true or false, kept as written. */
	private static final class Literal {
		final String text;

		Literal(String text) {
			this.text = text;
		}
	}

	// ------------------------------------------------------------ parsing

	private SqlException error(String message) {
		return new SqlException("JsonParse", message + " at position " + pos + ".");
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private Object readValue() throws SqlException {
		skipSpace();
		if (pos >= text.length()) {
			throw error("Unexpected end of the JSON document");
		}
		char c = text.charAt(pos);
		if (c == '{') {
			return readObject();
		}
		if (c == '[') {
			return readArray();
		}
		if (c == '"' || (!strict && c == '\'')) {
			return readString();
		}
		int start = pos;
		while (pos < text.length() && ",:]} \t\r\n".indexOf(text.charAt(pos)) < 0) {
			pos++;
		}
		String word = text.substring(start, pos);
		if (word.equals("null")) {
			return null;
		}
		if (word.length() == 0) {
			throw error("Unexpected character '" + c + "'");
		}
		return new Literal(word);
	}

	private Map<String, Object> readObject() throws SqlException {
		Map<String, Object> object = new java.util.LinkedHashMap<String, Object>();
		pos++;
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == '}') {
			pos++;
			return object;
		}
		while (true) {
			skipSpace();
			String name;
			if (pos < text.length() && (text.charAt(pos) == '"' || (!strict && text.charAt(pos) == '\''))) {
				name = readString();
			} else if (!strict) {
				int start = pos;
				while (pos < text.length() && text.charAt(pos) != ':' && !Character.isWhitespace(text.charAt(pos))) {
					pos++;
				}
				name = text.substring(start, pos);
			} else {
				throw error("A member name is expected");
			}
			skipSpace();
			expect(':');
			object.put(name, readValue());
			skipSpace();
			if (pos < text.length() && text.charAt(pos) == ',') {
				pos++;
				continue;
			}
			expect('}');
			return object;
		}
	}

	private List<Object> readArray() throws SqlException {
		List<Object> array = new ArrayList<Object>();
		pos++;
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == ']') {
			pos++;
			return array;
		}
		while (true) {
			array.add(readValue());
			skipSpace();
			if (pos < text.length() && text.charAt(pos) == ',') {
				pos++;
				continue;
			}
			expect(']');
			return array;
		}
	}

	private void expect(char c) throws SqlException {
		if (pos >= text.length() || text.charAt(pos) != c) {
			throw error("'" + c + "' is expected");
		}
		pos++;
	}

	private String readString() throws SqlException {
		char quote = text.charAt(pos++);
		StringBuilder sb = new StringBuilder();
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == quote) {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length()) {
				break;
			}
			char e = text.charAt(pos++);
			switch (e) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					if (pos + 4 > text.length()) {
						throw error("Bad escape");
					}
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(e); break;
			}
		}
		throw error("Unterminated string");
	}
}
