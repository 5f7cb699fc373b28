package DortaVio;

/**
 * Kinds of the SQL tokens read by {@link TokenStream}.
 */
public enum TokenKind {
	/** A name: table, column, function or alias (quoted or not). */
	Identifier,
	/** A reserved word of the SQL the driver takes. */
	Keyword,
	/** A string literal ('text'). */
	String,
	/** A number literal. */
	Number,
	/** A parameter: ?, @name or :name. */
	Parameter,
	/** An operator: = <> != < <= > >= + - * / % || & | ^ ~. */
	Operator,
	/** The dot of a qualified name. */
	Dot,
	/** A comma. */
	Comma,
	/** An opening parenthesis. */
	OpenParen,
	/** A closing parenthesis. */
	CloseParen,
	/** A semicolon between statements. */
	Semicolon,
	/** The end of the text. */
	End
}
