package DortaVio;

/**
 * Reads a list of tokens separated by a character (';' by default), such as a connection string
 * "Key=Value;Key2='a;b'". Values in single or double quotes or in braces may hold the separator.
 */
public class Tokenizer {
	private final String source;
	private int position = 0;
	private char separator = ';';
	private boolean trimTokens = true;

	public Tokenizer(String source) {
		this.source = source == null ? "" : source;
	}

	public void setSeparator(char separator) {
		this.separator = separator;
	}

	public void setTrimTokens(boolean trimTokens) {
		this.trimTokens = trimTokens;
	}

	/** The next token, or null at the end; empty tokens are skipped. */
	public TokenValue next() {
		while (position < source.length()) {
			StringBuilder raw = new StringBuilder();
			StringBuilder value = new StringBuilder();
			String key = null;
			boolean quotedValue = false;
			while (position < source.length()) {
				char c = source.charAt(position);
				if (c == separator) {
					position++;
					break;
				}
				if (key == null && c == '=') {
					key = raw.toString();
					raw.append(c);
					position++;
					continue;
				}
				if (key != null && value.toString().trim().length() == 0 && (c == '\'' || c == '"' || c == '{')) {
					char close = c == '{' ? '}' : c;
					int end = source.indexOf(close, position + 1);
					if (end < 0) {
						end = source.length();
					}
					value.setLength(0);
					value.append(source, position + 1, end);
					raw.append(source, position, Math.min(end + 1, source.length()));
					quotedValue = true;
					position = Math.min(end + 1, source.length());
					continue;
				}
				raw.append(c);
				if (key != null) {
					value.append(c);
				}
				position++;
			}
			String text = trimTokens ? raw.toString().trim() : raw.toString();
			if (text.length() == 0) {
				continue;
			}
			if (key == null) {
				return new TokenValue(text, text, null);
			}
			String v = quotedValue ? value.toString() : (trimTokens ? value.toString().trim() : value.toString());
			return new TokenValue(text, trimTokens ? key.trim() : key, v);
		}
		return null;
	}
}
