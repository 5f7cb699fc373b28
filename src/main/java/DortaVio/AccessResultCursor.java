package DortaVio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSONTABLE table-valued function: the JSON array held by a column of
 * the outer row gives one row per element; the columns of the WITH clause
 * take the members of the element with their names (dotted names reach
 * nested objects).
 */
class AccessResultCursor implements TableFunction {

	private final ResultSetWrapper source;
	private final int index;
	private final TableBinding binding;
	private List<Object> rows;
	private int rowIndex = -1;

	public AccessResultCursor(ResultSetWrapper source, int index, TableBinding binding) {
		this.source = source;
		this.index = index;
		this.binding = binding;
	}

	@Override
	public void resetCursor(boolean goToStart) throws Exception {
		if (goToStart)
			rows = null;
		rowIndex = -1;
	}

	@Override
	public boolean hasPrevious() throws Exception {
		return rows != null && rowIndex > 0;
	}

	@Override
	public boolean hasNext() throws Exception {
		if (rows == null)
			load();
		rowIndex++;
		return rowIndex < rows.size();
	}

	private void load() throws Exception {
		rows = new ArrayList<Object>();
		Object v = source.readValue(index);
		if (v == null)
			return;
		String text = v.toString().trim();
		if (text.length() == 0)
			return;
		Object parsed = new Parser(text).value();
		if (parsed instanceof List)
			rows.addAll((List<?>) parsed);
		else
			rows.add(parsed);
	}

	@Override
	public String getColumnValue(String name) throws Exception {
		if (rows == null || rowIndex < 0 || rowIndex >= rows.size())
			return null;
		Object cur = rows.get(rowIndex);
		for (String part : name.split("\\.")) {
			if (!(cur instanceof Map))
				return null;
			cur = ((Map<?, ?>) cur).get(part);
		}
		return cur == null ? null : (cur instanceof Map || cur instanceof List) ? Parser.write(cur) : cur.toString();
	}

	@Override
	public ColumnMeta2 getColumnInfo(Column column) {
		return binding.getColumnMeta(column);
	}

	@Override
	public boolean belongsTo(TableBinding b) {
		return binding == b;
	}

	/** A small JSON reader giving maps, lists, strings, numbers, booleans and null. */
	static final class Parser {
		private final String s;
		private int p;

		Parser(String s) {
			this.s = s;
		}

		Object value() throws SqlException {
			ws();
			if (p >= s.length())
				throw error();
			char c = s.charAt(p);
			if (c == '{') {
				p++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				ws();
				if (peek('}'))
					return m;
				do {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
				} while (peek(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				p++;
				List<Object> l = new ArrayList<Object>();
				ws();
				if (peek(']'))
					return l;
				do {
					l.add(value());
					ws();
				} while (peek(','));
				expect(']');
				return l;
			}
			if (c == '"')
				return string();
			int start = p;
			while (p < s.length() && ",]} \t\r\n".indexOf(s.charAt(p)) < 0)
				p++;
			String word = s.substring(start, p);
			if (word.equals("null"))
				return null;
			if (word.equals("true") || word.equals("false"))
				return Boolean.valueOf(word);
			try {
				if (word.indexOf('.') < 0 && word.indexOf('e') < 0 && word.indexOf('E') < 0)
					return Long.valueOf(word);
				return Double.valueOf(word);
			} catch (NumberFormatException e) {
				throw error();
			}
		}

		private String string() throws SqlException {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (p < s.length()) {
				char c = s.charAt(p++);
				if (c == '"')
					return sb.toString();
				if (c == '\\' && p < s.length()) {
					char e = s.charAt(p++);
					switch (e) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u':
						sb.append((char) Integer.parseInt(s.substring(p, p + 4), 16));
						p += 4;
						break;
					default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
			throw error();
		}

		private void ws() {
			while (p < s.length() && Character.isWhitespace(s.charAt(p)))
				p++;
		}

		private boolean peek(char c) {
			ws();
			if (p < s.length() && s.charAt(p) == c) {
				p++;
				return true;
			}
			return false;
		}

		private void expect(char c) throws SqlException {
			if (!peek(c))
				throw error();
		}

		private SqlException error() {
			return new SqlException("SqlException", "Invalid JSON at position " + p + ".");
		}

		static String write(Object v) {
			if (v == null)
				return "null";
			if (v instanceof String)
				return "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			if (v instanceof Map) {
				StringBuilder sb = new StringBuilder("{");
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					if (sb.length() > 1)
						sb.append(',');
					sb.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
				}
				return sb.append('}').toString();
			}
			if (v instanceof List) {
				StringBuilder sb = new StringBuilder("[");
				for (Object o : (List<?>) v) {
					if (sb.length() > 1)
						sb.append(',');
					sb.append(write(o));
				}
				return sb.append(']').toString();
			}
			return v.toString();
		}
	}
}
