package DortaVio;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the user-defined views of a connection (UserDefinedViews) from their JSON file, or from the
 * JSON text itself when the setting holds it:
 * <code>{ "MyView": { "query": "SELECT ..." }, ... }</code>.
 */
public class ViewReader {
	private final String source;
	private final Object context;
	private final List<String[]> views = new ArrayList<String[]>();
	private int position = -1;

	public ViewReader(String source, Object context) {
		this.source = source;
		this.context = context;
	}

	/** Reads the definitions. */
	public void open() throws Exception {
		views.clear();
		position = -1;
		String text = source.trim();
		if (!text.startsWith("{")) {
			File file = new File(StringUtils.normalizePath(source));
			if (!file.exists()) {
				return;
			}
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		new Parser(text).readViews(views);
	}

	public boolean next() {
		if (position < views.size()) {
			position++;
		}
		return position < views.size();
	}

	public String getViewName() {
		return views.get(position)[0];
	}

	public String getViewQuery() {
		return views.get(position)[1];
	}

	public Object getContext() {
		return context;
	}

	/** A reader of the small JSON of the views: objects, strings, and other values that are skipped. */
	private static final class Parser {
		private final String text;
		private int pos = 0;

		Parser(String text) {
			this.text = text;
		}

		void readViews(List<String[]> views) throws SqlException {
			expect('{');
			if (peek() == '}') {
				pos++;
				return;
			}
			while (true) {
				String name = readString();
				expect(':');
				String query = null;
				if (peek() == '{') {
					pos++;
					if (peek() != '}') {
						while (true) {
							String key = readString();
							expect(':');
							if ("query".equalsIgnoreCase(key) && peek() == '"') {
								query = readString();
							} else {
								skipValue();
							}
							if (peek() == ',') {
								pos++;
								continue;
							}
							break;
						}
					}
					expect('}');
				} else {
					skipValue();
				}
				views.add(new String[] { name, query });
				if (peek() == ',') {
					pos++;
					continue;
				}
				break;
			}
			expect('}');
		}

		private char peek() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			return pos < text.length() ? text.charAt(pos) : '\0';
		}

		private void expect(char c) throws SqlException {
			if (peek() != c) {
				throw new SqlException("ViewDefinition", "Invalid user defined views: '" + c + "' expected at " + pos + ".");
			}
			pos++;
		}

		private String readString() throws SqlException {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (pos < text.length()) {
				char c = text.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c == '\\' && pos < text.length()) {
					char e = text.charAt(pos++);
					switch (e) {
					case 'n':
						sb.append('\n');
						break;
					case 't':
						sb.append('\t');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 'b':
						sb.append('\b');
						break;
					case 'f':
						sb.append('\f');
						break;
					case 'u':
						sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default:
						sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
			throw new SqlException("ViewDefinition", "Invalid user defined views: unterminated string.");
		}

		private void skipValue() throws SqlException {
			char c = peek();
			if (c == '"') {
				readString();
			} else if (c == '{' || c == '[') {
				char close = c == '{' ? '}' : ']';
				pos++;
				while (peek() != close) {
					if (pos >= text.length()) {
						throw new SqlException("ViewDefinition", "Invalid user defined views: unterminated value.");
					}
					if (peek() == '"') {
						readString();
					} else if (peek() == '{' || peek() == '[') {
						skipValue();
					} else {
						pos++;
					}
				}
				pos++;
			} else {
				while (pos < text.length() && ",}]".indexOf(text.charAt(pos)) < 0) {
					pos++;
				}
			}
		}
	}
}
