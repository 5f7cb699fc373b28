package DortaVio;

/**
 * Parses one table reference of a FROM clause: a table name, possibly
 * qualified with schema and catalog, and an optional alias (with or
 * without AS).
 */
class TableReferenceParser {

	private final TokenStream stream;
	private TableRef2 result;

	public TableReferenceParser(TokenStream stream) {
		this.stream = stream;
	}

	/** Parses the next table reference. */
	public void parse() throws SqlException {
		if (stream.isEnd())
			throw stream.error("Expected table name but statement ended prematurely.");
		String[] name = ParserUtils.parseQualifiedName(stream);
		String alias = null;
		Token next = stream.peek();
		if (!next.quoted && next.is("AS")) {
			stream.next();
			alias = StringUtils.unquote(stream.next().text);
		} else if (!next.isEnd() && (next.quoted || (!Token.isKeyword(next.text) && !next.matches(",")
				&& !next.matches(")") && !next.matches(";")))) {
			alias = StringUtils.unquote(stream.next().text);
		}
		result = new TableRef2(name[0], name[1], name[2], alias);
	}

	/** The table reference parsed last. */
	public TableRef2 getResult() {
		return result;
	}
}
