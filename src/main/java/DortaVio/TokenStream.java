package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The tokenizer of the SQL the driver takes: reads the whole text into tokens (names, quoted
 * names, keywords, string and number literals, parameters, operators and punctuation; comments
 * are skipped) and lets a parser walk them with look-ahead, marks and rewinds. Errors carry the
 * position in the text.
 */
public class TokenStream {
	private final String sql;
	private final List<Token> tokens = new ArrayList<Token>();
	private int index;
	private SqlException lexError;
	private int lexErrorIndex = -1;
	/** The "?" marks read so far: each "?" token has its position among them ("1", "2"...) as its value. */
	private int marks;

	public TokenStream(String sql) {
		this.sql = sql == null ? "" : sql;
		tokenize();
	}

	/** The text read. */
	public String getSql() {
		return sql;
	}

	private void tokenize() {
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
				while (i < n && sql.charAt(i) != '\n') {
					i++;
				}
				continue;
			}
			if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
				int close = sql.indexOf("*/", i + 2);
				if (close < 0) {
					fail("Unterminated comment", i);
					return;
				}
				i = close + 2;
				continue;
			}
			int start = i;
			if (c == '\'' || ((c == 'N' || c == 'n') && i + 1 < n && sql.charAt(i + 1) == '\'')) {
				if (c != '\'') {
					i++;
				}
				StringBuilder sb = new StringBuilder();
				i++;
				boolean closed = false;
				while (i < n) {
					char d = sql.charAt(i);
					if (d == '\'') {
						if (i + 1 < n && sql.charAt(i + 1) == '\'') {
							sb.append('\'');
							i += 2;
							continue;
						}
						closed = true;
						i++;
						break;
					}
					sb.append(d);
					i++;
				}
				if (!closed) {
					fail("Unterminated string literal", start);
					return;
				}
				add(TokenKind.String, sql.substring(start, i), sb.toString(), true, start, i);
				continue;
			}
			if (c == '"' || c == '`' || c == '[') {
				char close = c == '[' ? ']' : c;
				StringBuilder sb = new StringBuilder();
				i++;
				boolean closed = false;
				while (i < n) {
					char d = sql.charAt(i);
					if (d == close) {
						if (i + 1 < n && sql.charAt(i + 1) == close) {
							sb.append(close);
							i += 2;
							continue;
						}
						closed = true;
						i++;
						break;
					}
					sb.append(d);
					i++;
				}
				if (!closed) {
					fail("Unterminated quoted name", start);
					return;
				}
				add(TokenKind.Identifier, sb.toString(), sb.toString(), true, start, i);
				continue;
			}
			if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))
					&& !previousEndsName())) {
				while (i < n && Character.isDigit(sql.charAt(i))) {
					i++;
				}
				if (i < n && sql.charAt(i) == '.') {
					i++;
					while (i < n && Character.isDigit(sql.charAt(i))) {
						i++;
					}
				}
				if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
					int j = i + 1;
					if (j < n && (sql.charAt(j) == '+' || sql.charAt(j) == '-')) {
						j++;
					}
					if (j < n && Character.isDigit(sql.charAt(j))) {
						i = j;
						while (i < n && Character.isDigit(sql.charAt(i))) {
							i++;
						}
					}
				}
				String num = sql.substring(start, i);
				add(TokenKind.Number, num, num, false, start, i);
				continue;
			}
			if (c == '?') {
				i++;
				add(TokenKind.Parameter, "?", String.valueOf(++marks), false, start, i);
				continue;
			}
			if ((c == '@' || c == ':') && i + 1 < n && (isNameChar(sql.charAt(i + 1)) || sql.charAt(i + 1) == '@')) {
				i++;
				while (i < n && sql.charAt(i) == '@') {
					i++;
				}
				while (i < n && isNameChar(sql.charAt(i))) {
					i++;
				}
				String p = sql.substring(start, i);
				add(TokenKind.Parameter, p, p, false, start, i);
				continue;
			}
			if (isNameStart(c)) {
				while (i < n && isNameChar(sql.charAt(i))) {
					i++;
				}
				String word = sql.substring(start, i);
				add(Token.isKeyword(word) ? TokenKind.Keyword : TokenKind.Identifier, word, word, false, start, i);
				continue;
			}
			switch (c) {
			case '.':
				add(TokenKind.Dot, ".", ".", false, start, ++i);
				continue;
			case ',':
				add(TokenKind.Comma, ",", ",", false, start, ++i);
				continue;
			case '(':
				add(TokenKind.OpenParen, "(", "(", false, start, ++i);
				continue;
			case ')':
				add(TokenKind.CloseParen, ")", ")", false, start, ++i);
				continue;
			case ';':
				add(TokenKind.Semicolon, ";", ";", false, start, ++i);
				continue;
			default:
				break;
			}
			String op = null;
			if (i + 1 < n) {
				String two = sql.substring(i, i + 2);
				if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")
						|| two.equals("==") || two.equals("||") || two.equals("!<") || two.equals("!>")) {
					op = two;
				}
			}
			if (op == null && "=<>+-*/%&|^~!{}:".indexOf(c) >= 0) {
				op = String.valueOf(c);
			}
			if (op == null) {
				fail("Unexpected character '" + c + "'", i);
				return;
			}
			i += op.length();
			add(TokenKind.Operator, op, op, false, start, i);
		}
	}

	private boolean previousEndsName() {
		if (tokens.isEmpty()) {
			return false;
		}
		TokenKind last = tokens.get(tokens.size() - 1).kind;
		return last == TokenKind.Identifier || last == TokenKind.CloseParen || last == TokenKind.Keyword;
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_' || c == '#' || c == '$';
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$';
	}

	private void add(TokenKind kind, String text, String value, boolean quoted, int start, int end) {
		Token t = new Token(kind, text, value, quoted, start);
		t.end = end;
		tokens.add(t);
	}

	private void fail(String message, int position) {
		lexError = error(message, position);
		lexErrorIndex = tokens.size();
	}

	private Token at(int i) throws SqlException {
		if (lexError != null && i >= lexErrorIndex) {
			throw lexError;
		}
		if (i < tokens.size()) {
			return tokens.get(i);
		}
		return new Token(TokenKind.End, "", null, false, sql.length());
	}

	/** The next token, without reading it. */
	public Token peek() throws SqlException {
		return at(index);
	}

	/** The token after the next one, without reading them. */
	public Token peek(int ahead) throws SqlException {
		return at(index + ahead);
	}

	/** Reads the next token (the end token stays at the end). */
	public Token next() throws SqlException {
		Token t = at(index);
		if (!t.isEnd()) {
			index++;
		}
		return t;
	}

	/** Skips the next token. */
	public void skip() throws SqlException {
		next();
	}

	/**
	 * Reads the next token when it is the given word or symbol.
	 * @return true when it was read
	 */
	public boolean accept(String s) throws SqlException {
		if (peek().matches(s)) {
			index++;
			return true;
		}
		return false;
	}

	/**
	 * Reads the given word or symbol.
	 * @param s word or symbol
	 * @return the token read
	 * @throws SqlException when the next token is another one
	 */
	public Token expect(String s) throws SqlException {
		Token t = peek();
		if (!t.matches(s)) {
			throw unexpected(s);
		}
		index++;
		return t;
	}

	/** Whether all the tokens were read (a trailing semicolon aside). */
	public boolean isAtEnd() throws SqlException {
		Token t = peek();
		return t.isEnd() || (t.kind == TokenKind.Semicolon && at(index + 1).isEnd());
	}

	/** See {@link #isAtEnd()}. */
	public boolean isEnd() throws SqlException {
		return isAtEnd();
	}

	/** The current place, for {@link #rewind(int)}. */
	public int mark() {
		return index;
	}

	/** Goes back to a place taken with {@link #mark()}. */
	public void rewind(int mark) {
		index = mark;
	}

	/** The offset in the text just after the last token read. */
	public int position() {
		if (index == 0 || tokens.isEmpty()) {
			return 0;
		}
		return tokens.get(Math.min(index, tokens.size()) - 1).end;
	}

	/**
	 * An error at the next token.
	 * @param message what went wrong
	 * @return the error, with the position
	 */
	public SqlException error(String message) {
		int pos = index < tokens.size() ? tokens.get(index).position : sql.length();
		return error(message, pos);
	}

	/** An error saying what was expected and what was found. */
	public SqlException unexpected(String expected) throws SqlException {
		Token t = peek();
		return error("Expected " + expected + " but found " + (t.isEnd() ? "the end of the statement" : "'" + t.text + "'") + ".");
	}

	private SqlException error(String message, int position) {
		int line = 1;
		int col = 1;
		for (int i = 0; i < position && i < sql.length(); i++) {
			if (sql.charAt(i) == '\n') {
				line++;
				col = 1;
			} else {
				col++;
			}
		}
		String where = "line " + line + ", column " + col;
		return new SqlException("sqlSyntaxException", "Malformed SQL Statement: " + message + " (at " + where
				+ ", position " + position + ")", String.valueOf(position));
	}
}
