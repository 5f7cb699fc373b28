package DortaVio;

/**
 * Parses JSON sources and JOIN ... IN queries.
 *
 */
public class JsonSqlParser extends DialectSupport {
	// ==========================================================================
	// ======================= Inherited from DialectSupport ==================
	// ==========================================================================
	@Override
	public AbstractSignatureNode getTableNames(TokenStream scanner) throws Exception {
		// Special handling - a JSON object literal used as a source
		Token current = scanner.peek();
		// A source starting with '{' is read as a JSON object literal.
		if (current.is("{")) {
			JsonBraceScanner brace = new JsonBraceScanner();
			while (!scanner.isEnd()) {
				current = scanner.next();
				try {
					// Quoted tokens are fed with their quotes around them, so strings keep their
					// delimiters.
					this.appendQuote(brace, current);
					for (char ch : current.text.toCharArray()) {
						brace.accept(ch);
					}
					this.appendQuote(brace, current);	
				} catch (Exception e) {
					break;
				}
			}
			// Running out of tokens means the braces never balanced.
			if (scanner.isEnd()) {
				throw scanner.error("Invalid JSON Markup.");
			}
			current = scanner.peek();
			if (!current.quoted && current.is("AS")) {
				scanner.next();
			}
			
			// Assume the custom alias name
			if (!current.quoted && (current.is(",") || current.text.equals("FROM"))) {
				throw scanner.error("Expected alias name found " + current.text + ".");
			}
			String self = scanner.next().text;
			
			// The object text becomes a string column named by the alias.
			ColumnSpec node = new ColumnSpec(DataType.STRING, brace.getText());
			return new AliasedValue(self, node);
		}
		return super.getTableNames(scanner);
	}
	
	private void appendQuote(JsonBraceScanner brace, Token current) throws SqlException {
		if (current.quoted) {
			brace.accept('"');
		}
	}
	
	@Override
	public IdentifierQuoter getQuoteSettings() {
		return IdentifierQuoter.JSON;
	}
	
	@Override
	public ColumnMetaOptions getSchemaNames(TokenStream scanner) throws Exception {
		ColumnMetaOptions node = null;
		// Collects the parts of the query with a separate JSON parser.
		QueryBuilder conds = new QueryBuilder(new JsonSqlParser());
		
		// Every fallback rewinds to here so another parser can read the statement from its start.
		int mark = scanner.mark();
		if (scanner.peek().is("SELECT")) {
			scanner.next();
			Token current = scanner.peek();
			// TOP takes the next token as its count.
			if (!current.quoted && current.is("TOP")) {
				scanner.next();
				conds.setTop(new ColumnSpec(DataType.NUMBER, scanner.next().text));
			}
			
			// Standard SQL function handler; SCOPE_IDENTITY is left to the generic parser
			if (!current.is("SCOPE_IDENTITY")) {
				// Selections to return.
				conds.addColumns(ParserUtils.parseSelectList(scanner, conds));

				current = scanner.peek();
				// INTO indicates that this is not about retriaval
				if (current.is("INTO")) {
					// delegate to statement parser
					scanner.rewind(mark);
					// Returning null leaves the statement to the caller's generic parser.
					return null;
				}
				
				if (current.is("DISTINCT")) {
					// delegate to statement parser
					scanner.rewind(mark);
					return null;
				}
				
				// Without FROM, delegate to statement parser
				if (!current.is("FROM")) {
					scanner.rewind(mark);
					return null;
				}
				
				// -------------------- TABLE NAME(S) --------------------
				scanner.expect("FROM");

				scanner.mark();
				Token tableToken = scanner.next();
				Token alGuard = scanner.peek();

				String coll = tableToken.text;
				String self = coll;
				// AS before the alias is optional.
				if (alGuard.is("AS") && !alGuard.quoted) {
					scanner.next(); // skip AS
					alGuard = scanner.peek();
				}
				// A non-keyword token after the table is its alias; otherwise the table name
				// serves as the alias.
				if (alGuard.kind != TokenKind.Keyword) {
					self = scanner.next().text;
					alGuard = scanner.peek();
				}

				TableName column = new TableName(null, null, coll, self);

				// -------------------- JOIN(S) -------------------
				boolean isJoin = !alGuard.quoted && alGuard.is("JOIN");
				// Only queries with JOIN are handled here; all others go back to the base parser
				// from the start.
				if (!isJoin) {
					scanner.rewind(mark);
					return super.getSchemaNames(scanner);
				}
				scanner.next(); // Skip JOIN
				int joinMark = scanner.mark();
				// Peeks past the alias, so only the "JOIN x IN path" form stays here.
				scanner.next(); // Look past the alias
				if (!scanner.peek().is("IN")) {
					scanner.rewind(mark);
					return super.getSchemaNames(scanner);
				}
				// Moves back to the alias so parseJoins starts on it.
				scanner.rewind(joinMark);
				
				conds.addSource(column);
				node = new FilterableQuery(conds, FilterableQuery.sourcesOf(conds));
				
				// Custom JOIN(s) with that IN syntax..
				parseJoins((FilterableQuery)node, scanner);

				// ------------------------ WHERE/FILTER(S) ----------------------------
				node.setWhere(ParserUtils.parseWhere(scanner, node));
				
				ParserUtils.parseFilters((QueryBuilder)node, scanner);
				
				// ---------------------- HAVING ---------------------------
				current = scanner.peek();
				if (current.is("HAVING")) {
					scanner.next(); 
					Expression have = (Expression) ParserUtils.parseHaving(scanner, node);
					((FilterableQuery)node).setHaving(have);
				}
				// ---------------------- ORDER ---------------------------
				ParserUtils.parseOrderBy((QueryBuilder)node, scanner);
			}
			// node is still null only for SCOPE_IDENTITY, which is parsed as a plain select with
			// no source.
			if (node == null) {
				scanner.rewind(mark);
				node = ParserUtils.parseSelect(scanner, new EmptySource()).build();
			}
			
			// We do a lot of lookahead. But END is actually expected.
			if (scanner.peek().equals(Token.END)) {
				scanner.next();	
			} else {
				while (!scanner.next().equals(Token.END)) {}
			}
		}
		// null when the statement does not start with SELECT.
		return node;
	}
	
	/**
	 * JOIN x in c.array .
	 */
	private void parseJoins(FilterableQuery doc, TokenStream scanner) throws Exception {
		int mark = scanner.mark();
		ColumnList filters = new ColumnList<>();
		while (!scanner.isEnd()) {
			try {
				Token self = scanner.next();

				StringBuilder sql = new StringBuilder();

				// This token is skipped whatever its text.
				Token current = scanner.next();
				Token ref = scanner.next();
				
				// Read the dotted path
				StringBuilder path = new StringBuilder(ref.text);
				// Appends each dot and the part after it, for example "c.tags.items".
				while (scanner.peek().kind == TokenKind.Dot) {
					path.append(scanner.next().text);
					path.append(scanner.next().text);
				}

				sql.append("JOIN ")
					.append(self.text)
					.append(" IN ")
					.append(path);
				
				JoinSpec join = new JoinSpec(self.text, path.toString());
				
				// This can be referenced...not returned though..
				doc.addJoinSource(new TableName(path.toString(), self.text));
				join.setSql(sql.toString());
				filters.add(join);

				// The mark lets a token that is not JOIN be pushed back for the WHERE parser.
				mark = scanner.mark();
				current = scanner.next();
				if (current.is("JOIN")) {
					continue;
				} 
				scanner.rewind(mark);
				break;
			} catch (Exception e) {
				// On failure the stream is rewound to the last mark before the error is rethrown.
				scanner.rewind(mark);
				throw e;
			}
		}
		
		doc.setFilters(filters);
	}
	
	/**
	 * Collects the characters of a JSON object until its braces are balanced.
	 */
    private static class JsonBraceScanner {
    	
    	int bdepth = 0;
    	ScanState state = ScanState.VALUE;
    	ScanState chash = ScanState.VALUE;
    	StringBuilder buffer = new StringBuilder();
    	
    	public void accept(char ch) throws SqlException {
			switch(this.state) {
			// The character after a backslash is taken as is, and scanning returns to the quoted
			// string.
			case ESCAPE:
				// escapes only occur inside quotes
				this.state = ScanState.OPEN_Q;
				break;
			case OPEN_Q:
				// A new quote/end quote
				if (ch == '\\') {
					this.state = ScanState.ESCAPE;
					break;
				}
				if (ch == '"') {
					this.state = ScanState.VALUE;
				}
				break;
			case VALUE:
				// Braces count only outside quoted strings.
				if (ch == '"') {
					this.state = ScanState.OPEN_Q;
					break;
				}
				if (ch == '{') {
					bdepth++;
					break;
				}
				if (ch == '}') {
					bdepth--;
				}
				break;
			default:
				break;
			}
			// Add character
			this.buffer.append(ch);
			
			// End notification
			if (bdepth == 0) {
				throw new SqlException("200", "Done.");
			}
			
			// The previous state to backtrack
			chash = this.state;
		}
    	
    	public String getText() {
    		return this.buffer.toString();
    	}
		
		enum ScanState {
			OPEN_Q,
			CLOSE_Q,
			VALUE,
			ESCAPE,
		}
    }
}
