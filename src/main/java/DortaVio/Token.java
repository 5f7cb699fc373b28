package DortaVio;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * One token of SQL text: its kind, its text as written (names without their quotes or
 * brackets), its value (the content of a string literal, the name of an identifier) and its
 * position in the text.
 */
public class Token {
	/** The dot of a qualified name. */
	public static final Token DOT = new Token(TokenKind.Dot, ".", ".", false, -1);
	/** The end of the text. */
	public static final Token END = new Token(TokenKind.End, "", null, false, -1);

	/** The reserved words: they are not taken as names unless quoted. */
	static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
			"SELECT", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER", "ASC", "DESC", "TOP", "LIMIT",
			"OFFSET", "UNION", "ALL", "DISTINCT", "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE",
			"UPSERT", "MERGE", "EXEC", "EXECUTE", "CALL", "CACHE", "REPLICATE", "AND", "OR", "NOT", "IN",
			"IS", "NULL", "LIKE", "BETWEEN", "EXISTS", "AS", "ON", "JOIN", "INNER", "LEFT", "RIGHT", "FULL",
			"OUTER", "CROSS", "CASE", "WHEN", "THEN", "ELSE", "END", "CREATE", "DROP", "ALTER", "TABLE",
			"VIEW", "USE", "WITH", "ESCAPE", "FETCH", "NEXT", "ROWS", "ONLY"));

	/** The kind of the token. */
	public TokenKind kind;
	/** The text as written; for quoted names, the name without quotes or brackets. */
	public String text;
	/** The value: the content of a string literal, the name of an identifier, else the text. */
	public String value;
	/** Whether the token was written quoted ("name", [name], `name` or 'text'). */
	public boolean quoted;
	/** The offset of the token in the text. */
	public int position;
	/** The offset just after the token in the text. */
	public int end;

	public Token(TokenKind kind, String text, String value, boolean quoted, int position) {
		this.kind = kind;
		this.text = text;
		this.value = value;
		this.quoted = quoted;
		this.position = position;
		this.end = position < 0 ? position : position + text.length();
	}

	/**
	 * Whether the token is the given word or symbol (case-insensitive; quoted names and string
	 * literals never match a word).
	 * @param s word or symbol
	 * @return true when it matches
	 */
	public boolean matches(String s) {
		if (quoted || kind == TokenKind.String || kind == TokenKind.End) {
			return false;
		}
		return text.equalsIgnoreCase(s);
	}

	/** See {@link #matches(String)}. */
	public boolean is(String s) {
		return matches(s);
	}

	/** Whether this is the end of the text. */
	public boolean isEnd() {
		return kind == TokenKind.End;
	}

	/** Whether the word is reserved. */
	public static boolean isKeyword(String word) {
		return KEYWORDS.contains(word.toUpperCase(Locale.ENGLISH));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Token)) {
			return false;
		}
		Token t = (Token) o;
		if (kind != t.kind) {
			return false;
		}
		return kind == TokenKind.End || (text.equalsIgnoreCase(t.text) && quoted == t.quoted);
	}

	@Override
	public int hashCode() {
		return kind.hashCode() * 31 + (kind == TokenKind.End ? 0 : text.toUpperCase(Locale.ENGLISH).hashCode());
	}

	@Override
	public String toString() {
		return kind == TokenKind.End ? "end of statement" : text;
	}
}
