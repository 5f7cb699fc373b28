package DortaVio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A SQL statement: its text and the statement tree read from it, with its kind. {@link #parse}
 * reads the SQL the driver takes with a recursive-descent parser over a {@link TokenStream}:
 * SELECT (joins, sub-queries, GROUP BY, HAVING, ORDER BY, TOP, LIMIT, OFFSET, UNION), INSERT,
 * UPSERT, UPDATE, DELETE, GETDELETED, EXEC and CALL, CACHE, REPLICATE and CHECKCACHE, CREATE,
 * ALTER and DROP, USE. Syntax errors are {@link SqlException}s with the position in the text.
 */
public class ParsedStatement implements Cloneable {
	private String sql;
	private JoinVisitable statement;
	private StatementType type;
	private ColumnMetaOptions metadataCommand;
	Exception error;

	/** A statement built by the engine: its text is the statement written as SQL. */
	public ParsedStatement(JoinVisitable statement) {
		this.statement = statement;
		this.type = statement == null ? StatementType.UNKNOWN : statement.getType();
		this.sql = statement == null ? null : statement.toString();
	}

	/** A statement of the given kind, with its text and tree (the tree may be null for raw text). */
	public ParsedStatement(String sql, JoinVisitable statement, StatementType type) {
		this.sql = sql;
		this.statement = statement;
		this.type = type == null ? StatementType.UNKNOWN : type;
	}

	/**
	 * Reads a statement without failing: a syntax error is kept and given by {@link #getError()}.
	 * @param sql statement text
	 */
	public ParsedStatement(String sql) {
		this.sql = sql;
		this.type = StatementType.UNKNOWN;
		try {
			ParsedStatement p = parse(sql);
			this.statement = p.statement;
			this.type = p.type;
			this.metadataCommand = p.metadataCommand;
		} catch (SqlException e) {
			this.error = e;
		}
	}

	/** A statement a dialect read in its own syntax. */
	public ParsedStatement(ColumnMetaOptions command) {
		this.metadataCommand = command;
		if (command instanceof JoinVisitable) {
			this.statement = (JoinVisitable) command;
			this.type = statement.getType();
			this.sql = statement.toString();
		} else {
			this.type = StatementType.UNKNOWN;
		}
	}

	/**
	 * Reads one statement.
	 * @param sql statement text
	 * @return the statement
	 * @throws SqlException on a syntax error
	 */
	public static ParsedStatement parse(String sql) throws SqlException {
		return parse(sql, null);
	}

	/**
	 * Reads one statement in a dialect: the dialect may read select items and statements of its
	 * own syntax.
	 * @param sql statement text
	 * @param dialect dialect, or null for the standard one
	 * @return the statement
	 * @throws SqlException on a syntax error
	 */
	public static ParsedStatement parse(String sql, DialectSupport dialect) throws SqlException {
		Parser parser = new Parser(new TokenStream(sql), dialect);
		ParsedStatement result = parser.parseStatement(sql);
		while (parser.ts.peek().kind == TokenKind.Semicolon) {
			parser.ts.next();
		}
		if (!parser.ts.isAtEnd()) {
			throw parser.ts.error("Unexpected '" + parser.ts.peek().text + "' after the end of the statement.");
		}
		return result;
	}

	/** The statement read again with the values of its parameter marks in their place (a "?" by its position). */
	public ParsedStatement bind(ColumnList2 values) throws SqlException {
		Parser parser = new Parser(new TokenStream(sql), null);
		parser.values = values;
		return parser.parseStatement(sql);
	}

	/** See {@link #parse(String, DialectSupport)}. */
	public static ParsedStatement parseWithFactory(String sql, DialectSupport dialect) throws SqlException {
		return parse(sql, dialect);
	}

	/**
	 * Reads the statements of a script, separated by semicolons.
	 * @param sql script
	 * @param dialect dialect, or null
	 * @return the statements in order
	 * @throws SqlException on a syntax error
	 */
	public static ParsedStatement[] parseAllWith(String sql, DialectSupport dialect) throws SqlException {
		TokenStream ts = new TokenStream(sql);
		Parser parser = new Parser(ts, dialect);
		List<ParsedStatement> list = new ArrayList<ParsedStatement>();
		while (true) {
			while (ts.peek().kind == TokenKind.Semicolon) {
				ts.next();
			}
			if (ts.peek().isEnd()) {
				break;
			}
			int start = ts.peek().position;
			ParsedStatement p = parser.parseStatement(null);
			int end = ts.position();
			p.sql = sql.substring(start, end).trim();
			list.add(p);
			Token t = ts.peek();
			if (!t.isEnd() && t.kind != TokenKind.Semicolon) {
				throw ts.error("Expected ';' between statements but found '" + t.text + "'.");
			}
		}
		return list.toArray(new ParsedStatement[list.size()]);
	}

	/** See {@link #parseAllWith(String, DialectSupport)}. */
	public static ParsedStatement[] parseAll(String sql) throws SqlException {
		return parseAllWith(sql, null);
	}

	/** The text of the statement. */
	public String getSql() {
		return sql;
	}

	/** See {@link #getSql()}. */
	public String getText() {
		return sql;
	}

	/** The statement tree, or null for raw text. */
	public JoinVisitable getStatement() {
		return statement;
	}

	/** See {@link #getStatement()}. */
	/** The CACHE statement parsed, or null when the statement is another one. */
	public QueryInfo getQuery() {
		return statement instanceof QueryInfo ? (QueryInfo) statement : null;
	}

	public JoinVisitable getRoot() {
		return statement;
	}

	public void setStatement(JoinVisitable statement) {
		this.statement = statement;
		if (statement != null) {
			this.type = statement.getType();
		}
	}

	/** The kind of the statement. */
	public StatementType getType() {
		return type;
	}

	/** See {@link #getType()}. */
	public StatementType getStatementType() {
		return type;
	}

	/** The statement a dialect read in its own syntax (USE ...), or null. */
	public ColumnMetaOptions getMetadataCommand() {
		return metadataCommand;
	}

	/** The syntax error of a statement read with {@link #ParsedStatement(String)}, or null. */
	public Exception getError() {
		return error;
	}

	/** Whether there is no statement. */
	public boolean isEmpty() {
		return statement == null && metadataCommand == null && (sql == null || sql.trim().length() == 0);
	}

	/** The SELECT statement, or null for other statements. */
	public QueryBuilder getSelect() {
		return statement instanceof QueryBuilder ? (QueryBuilder) statement : null;
	}

	/** The query when it joins queries with UNION, else null. */
	public QueryBuilder getSetOperation() {
		QueryBuilder q = getSelect();
		return q != null && q.getUnion() != null ? q : null;
	}

	/** Whether the statement is a query (SELECT). */
	public boolean isQuery() {
		return getSelect() != null;
	}

	/** See {@link #getSelect()}. */
	public QueryBuilder getSelectClause() {
		return getSelect();
	}

	/** The columns and rows of an INSERT or UPSERT, or null for another statement. */
	public InsertValues getInsertValues() {
		return statement instanceof InsertValues ? (InsertValues) statement : null;
	}

	/** The INSERT statement, or null. */
	public InsertNode getInsert() {
		return statement instanceof InsertNode && type == StatementType.INSERT ? (InsertNode) statement : null;
	}

	/** The UPSERT statement, or null. */
	public InsertNode getUpsert() {
		return statement instanceof InsertNode && type == StatementType.UPSERT ? (InsertNode) statement : null;
	}

	/** The UPDATE statement, or null. */
	public UpdateStatement getUpdate() {
		return statement instanceof UpdateStatement ? (UpdateStatement) statement : null;
	}

	/** The DELETE statement, or null. */
	public DeleteStatement getDelete() {
		return statement instanceof DeleteStatement ? (DeleteStatement) statement : null;
	}

	/** The procedure call (EXEC or CALL), or null. */
	public CallStatement getCall() {
		return statement instanceof CallStatement ? (CallStatement) statement : null;
	}

	/** The EXEC call, or null. */
	public CallStatement getExec() {
		CallStatement c = getCall();
		return c != null && c.isExec() ? c : null;
	}

	/** See {@link #getCall()}. */
	public CallStatement getProcedure() {
		return getCall();
	}

	/** See {@link #getCall()}. */
	public CallStatement getProcedureCall() {
		return getCall();
	}

	/** Whether the statement calls a stored procedure. */
	public boolean isProcedureCall() {
		return statement != null && statement.isProcedureCall();
	}

	/** See {@link #isProcedureCall()}. */
	public boolean isCall() {
		return isProcedureCall();
	}

	/** The statement whose tables are read or written (the statement tree), or null. */
	public JoinVisitable getTableSource() {
		return statement;
	}

	/** The table the statement works on, or null (no statement tree, or no table). */
	public TableRef2 getTable() {
		return statement == null ? null : statement.getTable();
	}

	/** The table written by INSERT, UPSERT, UPDATE, DELETE, CACHE or REPLICATE, else null. */
	public TableRef2 getTarget() {
		if (statement == null) {
			return null;
		}
		switch (type) {
		case INSERT:
		case UPSERT:
		case UPDATE:
		case DELETE:
		case CACHE:
		case REPLICATE:
			return statement.getTable();
		default:
			return null;
		}
	}

	/** The columns set by UPDATE, each with its value, or null. */
	public ColumnList<Column> getSetClause() {
		return statement instanceof UpdateStatement ? statement.getColumns() : null;
	}

	/** The columns given values by INSERT or UPSERT, or null. */
	public ColumnList<Column> getValuesClause() {
		return statement instanceof InsertNode ? statement.getColumns() : null;
	}

	/** See {@link #getWhere()}. */
	public Expression getWhereClause() {
		return getWhere();
	}

	/** See {@link #getDelete()}. */
	public DeleteStatement getDeleteClause() {
		return getDelete();
	}

	/** Whether the statement is an EXEC call. */
	public boolean isExecute() {
		return getExec() != null;
	}

	/** The table the statement works on, or null. */
	public TableRef2 getTableRef() {
		return statement == null ? null : statement.getTableRef();
	}

	/** The name of the table the statement works on, or null. */
	public String getTableName() {
		return statement == null ? null : statement.getTableName();
	}

	/** The table of the statement that goes by the given name or alias, or null. */
	public TableRef2 getTableByName(String name) {
		return statement == null ? null : statement.getTableByName(name);
	}

	/** The columns of the statement. */
	public ColumnList<Column> getColumns() {
		return statement == null ? new ColumnList<Column>() : statement.getColumns();
	}

	/** The WHERE condition, or null. */
	public Expression getWhere() {
		return statement == null ? null : statement.getWhere();
	}

	/** A copy with a copy of the statement tree. */

	/**
	 * Applies the named normalization rules to the statement. ResolveTableAlias binds each column
	 * qualified with a table alias (in the select list and in WHERE) to the table of the statement
	 * that has that alias.
	 */
	public void normalizeWith(Rules rules, JoinContext context) {
		if (statement == null || rules == null) {
			return;
		}
		if (rules.contains("ResolveTableAlias")) {
			for (Column c : statement.getColumns()) {
				resolveTableAlias(c);
			}
			resolveTableAlias(statement.getWhere());
		}
	}

	private void resolveTableAlias(AbstractSignatureNode node) {
		if (node == null) {
			return;
		}
		List<AbstractSignatureNode> children = null;
		if (node instanceof Column) {
			Column c = (Column) node;
			if (c.getTable() != null) {
				TableRef2 t = statement.getTableByName(c.getQualifier());
				if (t != null) {
					c.setTable(t);
				}
			}
			children = c.children();
		} else if (node instanceof Expression) {
			children = ((Expression) node).children();
		}
		if (children != null) {
			for (AbstractSignatureNode child : children) {
				resolveTableAlias(child);
			}
		}
	}

	@Override
	public Object clone() {
		ParsedStatement p = new ParsedStatement(sql, statement == null ? null : (JoinVisitable) statement.clone(), type);
		p.metadataCommand = metadataCommand;
		p.error = error;
		return p;
	}

	@Override
	public String toString() {
		return sql != null ? sql : String.valueOf(statement);
	}

	/** The values of VALUES or SET as columns: a column value as it is, any other value as a column named by its SQL text. */
	public static class ValuesClause {
		private final ColumnList<Column> columns = new ColumnList<Column>();

		public ValuesClause(List<? extends AbstractSignatureNode> values, TableRef2 table) {
			for (AbstractSignatureNode v : values) {
				columns.add(v instanceof Column ? (Column) v : new ColumnRef(Column.sqlOf(v), table, v));
			}
		}

		public ColumnList<Column> getColumnList() {
			return columns;
		}
	}

	// ------------------------------------------------------------------------------------------
	// statement kinds without a class of their own

	/** INSERT or UPSERT ... VALUES: the table, the column names and the rows of values. */
	public static class InsertNode extends JoinVisitable implements InsertValues {
		private ColumnList<String> names = new ColumnList<String>();
		private ColumnList<ColumnList<AbstractSignatureNode>> rows = new ColumnList<ColumnList<AbstractSignatureNode>>();
		private JoinVisitable batchSource;

		public InsertNode(DialectSupport dialect, boolean upsert) {
			super(dialect);
			this.type = upsert ? StatementType.UPSERT : StatementType.INSERT;
		}

		/** The names of the columns given values. */
		public ColumnList<String> getColumnNames() {
			return names;
		}

		/** The rows of values, each an array of value expressions (a new list: changing it leaves the statement as it is). */
		@Override
		public ColumnList<AbstractSignatureNode[]> getRows() {
			ColumnList<AbstractSignatureNode[]> result = new ColumnList<AbstractSignatureNode[]>();
			for (ColumnList<AbstractSignatureNode> row : rows) {
				result.add(row.toArray(new AbstractSignatureNode[row.size()]));
			}
			return result;
		}

		/** The statement whose rows are inserted (a staged batch), or null for rows of values. */
		@Override
		public JoinVisitable getBatchSource() {
			return batchSource;
		}

		public void setBatchSource(JoinVisitable batchSource) {
			this.batchSource = batchSource;
		}

		/** The values of the first row. */
		@Override
		public ColumnList<AbstractSignatureNode> getValues() {
			return rows.isEmpty() ? new ColumnList<AbstractSignatureNode>() : rows.get(0);
		}

		/** The values of the first row, as columns. */
		public ValuesClause getValuesClause() {
			return new ValuesClause(getValues(), tableRef);
		}

		/** The columns, each with its value of the first row. */
		public ColumnList<Column> getColumnList() {
			return columns;
		}

		/** Adds a row of values; the first row gives the columns their values. */
		void addRow(ColumnList<AbstractSignatureNode> row) {
			rows.add(row);
			if (rows.size() == 1) {
				columns.clear();
				for (int i = 0; i < names.size(); i++) {
					columns.add(new ColumnRef(names.get(i), tableRef, row.get(i)));
				}
			}
		}

		@Override
		protected void copyFrom(JoinVisitable other) {
			super.copyFrom(other);
			if (other instanceof InsertNode) {
				InsertNode o = (InsertNode) other;
				names = new ColumnList<String>(o.names);
				rows = new ColumnList<ColumnList<AbstractSignatureNode>>(o.rows);
				batchSource = o.batchSource;
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(type == StatementType.UPSERT ? "UPSERT INTO " : "INSERT INTO ");
			sb.append(tableSql(tableRef)).append(" (");
			for (int i = 0; i < names.size(); i++) {
				sb.append(i > 0 ? ", " : "").append(Column.quote(names.get(i)));
			}
			sb.append(") VALUES ");
			for (int r = 0; r < rows.size(); r++) {
				sb.append(r > 0 ? ", (" : "(");
				ColumnList<AbstractSignatureNode> row = rows.get(r);
				for (int i = 0; i < row.size(); i++) {
					sb.append(i > 0 ? ", " : "").append(Column.sqlOf(row.get(i)));
				}
				sb.append(')');
			}
			return sb.toString();
		}
	}

	/**
	 * CACHE, REPLICATE and CHECKCACHE: the target table, the options given with WITH, and the
	 * query or table the rows come from (REPLICATE ALL copies every table).
	 */
	public static class CommandNode extends JoinVisitable {
		private JoinVisitable source;
		private TableRef2 sourceTable;
		private boolean all;

		public CommandNode(DialectSupport dialect, StatementType type) {
			super(dialect);
			this.type = type;
		}

		/** The table the rows go to, or null to use the name of the source table. */
		public TableRef2 getTarget() {
			return tableRef;
		}

		/** The query the rows come from, or null. */
		public JoinVisitable getSource() {
			return source;
		}

		void setSource(JoinVisitable source) {
			this.source = source;
			if (source != null) {
				this.columns = source.getColumns();
				this.where = source.getWhere();
			}
		}

		/** The table the rows come from when no query is given, or null. */
		public TableRef2 getSourceTable() {
			if (sourceTable == null && source != null) {
				return source.getTable();
			}
			return sourceTable;
		}

		void setSourceTable(TableRef2 sourceTable) {
			this.sourceTable = sourceTable;
		}

		/** Whether every table is copied (REPLICATE ALL, CACHE ALL). */
		public boolean isAll() {
			return all;
		}

		void setAll(boolean all) {
			this.all = all;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(type.name());
			if (all) {
				sb.append(" ALL");
			}
			if (tableRef != null) {
				sb.append(' ').append(tableSql(tableRef));
			}
			boolean against = type == StatementType.CHECKCACHE && sourceTable != null;
			if (against) {
				sb.append(" AGAINST ").append(tableSql(sourceTable));
			}
			sb.append(optionsSql());
			if (source != null) {
				sb.append(' ').append(source);
			} else if (!against && sourceTable != null && sourceTable != tableRef) {
				sb.append(' ').append(tableSql(sourceTable));
			}
			return sb.toString();
		}
	}

	/**
	 * CREATE and ALTER statements: the kind of object, its name, the column definitions of a
	 * table (name and type), the query of a view; the text is kept as written.
	 */
	public static class DdlNode extends JoinVisitable {
		private final String text;
		private String objectType;
		private boolean ifExists;
		private Clause query;
		private final List<String[]> definitions = new ArrayList<String[]>();

		public DdlNode(DialectSupport dialect, StatementType type, String text) {
			super(dialect);
			this.type = type;
			this.text = text;
		}

		/** TABLE, VIEW, LOCAL VIEW, INDEX ... */
		public String getObjectType() {
			return objectType;
		}

		/** Whether IF [NOT] EXISTS was given. */
		public boolean isIfExists() {
			return ifExists;
		}

		/** The query of CREATE VIEW, or null. */
		public Clause getQuery() {
			return query;
		}

		/** The column definitions of CREATE TABLE (name, type). */
		public List<String[]> getDefinitions() {
			return definitions;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/** A statement the engine passes on as written (SET, SHOW, BEGIN, COMMIT ...). */
	public static class RawNode extends JoinVisitable {
		private final String text;
		private final String verb;

		public RawNode(DialectSupport dialect, String verb, String text) {
			super(dialect);
			this.verb = verb;
			this.text = text;
		}

		/** The first word of the statement, upper case. */
		public String getVerb() {
			return verb;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	// ------------------------------------------------------------------------------------------
	// the parser

	/**
	 * The recursive-descent parser. Each method reads one construct from the tokens and leaves
	 * the stream on the token after it.
	 */
	public static class Parser {
		final TokenStream ts;
		final DialectSupport dialect;
		/** The values the parameter marks are read as (by name, a "?" by its position), or null. */
		ColumnList2 values;

		public Parser(TokenStream ts, DialectSupport dialect) {
			this.ts = ts;
			this.dialect = dialect;
		}

		private boolean peekIs(String word) throws SqlException {
			return ts.peek().matches(word);
		}

		private boolean accept(String word) throws SqlException {
			return ts.accept(word);
		}

		private Token expect(String word) throws SqlException {
			return ts.expect(word);
		}

		private SqlException unexpected(String what) throws SqlException {
			return ts.unexpected(what);
		}

		/** Reads a statement of any kind. */
		ParsedStatement parseStatement(String sql) throws SqlException {
			while (ts.peek().kind == TokenKind.Semicolon) {
				ts.next();
			}
			int start = ts.mark();
			int startPos = ts.peek().position;
			if (dialect != null) {
				ColumnMetaOptions own;
				try {
					own = dialect.getSchemaNames(ts);
				} catch (SqlException e) {
					throw e;
				} catch (Exception e) {
					throw new SqlException("sqlSyntaxException", e.getMessage(), e);
				}
				if (own != null) {
					ParsedStatement p = new ParsedStatement(own);
					p.sql = sql;
					return p;
				}
				ts.rewind(start);
			}
			Token t = ts.peek();
			if (t.isEnd()) {
				throw ts.error("The statement is empty.");
			}
			JoinVisitable stmt;
			String verb = t.text.toUpperCase(Locale.ENGLISH);
			if (t.kind == TokenKind.OpenParen || verb.equals("SELECT")) {
				stmt = parseQuery();
			} else if (verb.equals("INSERT") || verb.equals("UPSERT")) {
				stmt = parseInsert();
			} else if (verb.equals("UPDATE")) {
				stmt = parseUpdate();
			} else if (verb.equals("DELETE") || verb.equals("GETDELETED")) {
				stmt = parseDelete();
			} else if (verb.equals("EXEC") || verb.equals("EXECUTE")) {
				stmt = parseExec();
			} else if (verb.equals("CALL")) {
				stmt = parseCall();
			} else if (t.matches("{")) {
				stmt = parseCallEscape();
			} else if (verb.equals("CACHE") || verb.equals("REPLICATE") || verb.equals("CHECKCACHE")) {
				stmt = parseCommand();
			} else if (verb.equals("CREATE") || verb.equals("ALTER")) {
				stmt = parseDdl(sql, startPos);
			} else if (verb.equals("DROP")) {
				stmt = parseDrop();
			} else if (verb.equals("USE")) {
				try {
					stmt = new UseStatement(ts, dialect);
				} catch (SqlException e) {
					throw e;
				} catch (Exception e) {
					throw ts.error(e.getMessage());
				}
			} else if (verb.equals("SET") || verb.equals("SHOW") || verb.equals("BEGIN") || verb.equals("COMMIT")
					|| verb.equals("ROLLBACK") || verb.equals("START") || verb.equals("EXPLAIN")) {
				stmt = parseRaw(sql, startPos, verb);
			} else {
				throw ts.error("Unknown statement starting with '" + t.text + "'.");
			}
			String text = sql;
			if (text == null) {
				text = ts.getSql().substring(startPos, ts.position());
			}
			return new ParsedStatement(text, stmt, stmt.getType());
		}

		// ---------------------------------------------------------------- SELECT

		/** Reads a query: SELECT statements joined with UNION, with ORDER BY and LIMIT at the end. */
		QueryBuilder parseQuery() throws SqlException {
			QueryBuilder head = parseQueryTerm();
			QueryBuilder last = head;
			while (peekIs("UNION")) {
				ts.next();
				boolean all = accept("ALL");
				if (!all) {
					accept("DISTINCT");
				}
				QueryBuilder next = parseQueryTerm();
				last.setUnion(next, all);
				last = next;
			}
			if (last != head) {
				// ORDER BY, LIMIT and OFFSET after the last part apply to the whole union
				if (!last.getOrderBy().isEmpty() || last.getLimit() >= 0 || last.getOffset() >= 0) {
					head.setOrderBy(last.getOrderBy());
					head.setLimit(last.getLimit());
					head.setOffset(last.getOffset());
					last.setOrderBy(new ColumnList<OrderItem>());
					last.setLimit(-1);
					last.setOffset(-1);
				}
			}
			parseOrderAndLimit(head);
			return head;
		}

		private QueryBuilder parseQueryTerm() throws SqlException {
			if (ts.peek().kind == TokenKind.OpenParen) {
				ts.next();
				QueryBuilder q = parseQuery();
				expectClose();
				return q;
			}
			return parseSelect();
		}

		private void expectClose() throws SqlException {
			if (ts.peek().kind != TokenKind.CloseParen) {
				throw unexpected("')'");
			}
			ts.next();
		}

		private void expectOpen() throws SqlException {
			if (ts.peek().kind != TokenKind.OpenParen) {
				throw unexpected("'('");
			}
			ts.next();
		}

		/** Reads one SELECT (without UNION). */
		QueryBuilder parseSelect() throws SqlException {
			expect("SELECT");
			QueryBuilder q = new QueryBuilder(dialect);
			if (accept("DISTINCT")) {
				q.setDistinct(true);
			} else {
				accept("ALL");
			}
			if (peekIs("TOP") && (ts.peek(1).kind == TokenKind.Number || ts.peek(1).kind == TokenKind.OpenParen)) {
				ts.next();
				boolean paren = ts.peek().kind == TokenKind.OpenParen;
				if (paren) {
					ts.next();
				}
				q.setTop(readCount());
				if (paren) {
					expectClose();
				}
			}
			q.setColumns(parseSelectList());
			if (accept("INTO")) {
				throw ts.error("SELECT INTO is not supported; use INSERT INTO ... SELECT.");
			}
			if (accept("FROM")) {
				parseFrom(q);
			}
			if (accept("WHERE")) {
				q.setWhere(toCondition(parseCondition()));
			}
			if (peekIs("GROUP")) {
				ts.next();
				expect("BY");
				ColumnList<AbstractSignatureNode> group = new ColumnList<AbstractSignatureNode>();
				do {
					AbstractSignatureNode item = parseExpression();
					if (item instanceof Column) {
						((Column) item).setGroupItem(true);
					}
					group.add(item);
				} while (acceptComma());
				q.setGroupBy(group);
			}
			if (accept("HAVING")) {
				q.setHaving(toCondition(parseCondition()));
			}
			parseOrderAndLimit(q);
			resolveQualifiers(q);
			return q;
		}

		private boolean acceptComma() throws SqlException {
			if (ts.peek().kind == TokenKind.Comma) {
				ts.next();
				return true;
			}
			return false;
		}

		private int readCount() throws SqlException {
			Token t = ts.next();
			if (t.kind != TokenKind.Number) {
				ts.rewind(ts.mark() - 1);
				throw unexpected("a number");
			}
			try {
				return Integer.parseInt(t.text);
			} catch (NumberFormatException e) {
				ts.rewind(ts.mark() - 1);
				throw unexpected("a whole number");
			}
		}

		void parseOrderAndLimit(Clause q) throws SqlException {
			if (peekIs("ORDER")) {
				ts.next();
				expect("BY");
				q.setOrderBy(parseOrderItems());
			}
			if (accept("LIMIT")) {
				int first = readCount();
				if (acceptComma()) {
					// LIMIT offset, count
					q.setOffset(first);
					q.setLimit(readCount());
				} else {
					q.setLimit(first);
				}
			}
			if (accept("OFFSET")) {
				q.setOffset(readCount());
				if (!accept("ROWS")) {
					accept("ROW");
				}
			}
			if (accept("FETCH")) {
				if (!accept("NEXT")) {
					expect("FIRST");
				}
				q.setLimit(readCount());
				if (!accept("ROWS")) {
					expect("ROW");
				}
				expect("ONLY");
			}
		}

		ColumnList<OrderItem> parseOrderItems() throws SqlException {
			ColumnList<OrderItem> items = new ColumnList<OrderItem>();
			do {
				AbstractSignatureNode e = parseExpression();
				boolean desc = false;
				if (accept("DESC")) {
					desc = true;
				} else {
					accept("ASC");
				}
				items.add(new OrderItem(e, desc));
			} while (acceptComma());
			return items;
		}

		/** Reads the items of a select list. */
		ColumnList<Column> parseSelectList() throws SqlException {
			ColumnList<Column> items = new ColumnList<Column>();
			do {
				items.add(parseSelectItem());
			} while (acceptComma());
			return items;
		}

		private Column parseSelectItem() throws SqlException {
			if (dialect != null) {
				AbstractSignatureNode own;
				int mark = ts.mark();
				try {
					own = dialect.getTableNames(ts);
				} catch (SqlException e) {
					throw e;
				} catch (Exception e) {
					throw new SqlException("sqlSyntaxException", e.getMessage(), e);
				}
				if (own != null) {
					return toColumn(own, null);
				}
				ts.rewind(mark);
			}
			Token t = ts.peek();
			if (t.kind == TokenKind.Operator && t.text.equals("*")) {
				ts.next();
				return new SqlFunction();
			}
			AbstractSignatureNode e = parseCondition();
			String alias = parseAlias();
			return toColumn(e, alias);
		}

		/** Reads "[AS] alias" when it follows, else gives null. */
		String parseAlias() throws SqlException {
			Token t = ts.peek();
			if (t.matches("AS")) {
				ts.next();
				Token a = ts.next();
				if (a.kind != TokenKind.Identifier && a.kind != TokenKind.String && a.kind != TokenKind.Keyword) {
					ts.rewind(ts.mark() - 1);
					throw unexpected("an alias");
				}
				return a.value;
			}
			if (t.kind == TokenKind.Identifier || (t.kind == TokenKind.String && t.quoted)) {
				ts.next();
				return t.value;
			}
			return null;
		}

		/** Makes a select item of an expression. */
		static Column toColumn(AbstractSignatureNode e, String alias) {
			if (e instanceof Column) {
				Column c = (Column) e;
				if (alias != null) {
					c.setAlias(alias);
				}
				return c;
			}
			if (e instanceof LiteralValue) {
				LiteralValue l = (LiteralValue) e;
				if (!l.isParameter() && l.getType() == DataType.NULL) {
					return new SqlNullLiteral(alias);
				}
				return new SqlSubquery(alias, l);
			}
			return new SqlParameter(alias, e);
		}

		private void parseFrom(Clause q) throws SqlException {
			q.setTable(parseTableRef());
			while (true) {
				if (acceptComma()) {
					q.addJoin(new JoinItem(JoinType.CROSS, parseTableRef(), null));
					continue;
				}
				if (peekIs("CROSS") && ts.peek(1).matches("APPLY")) {
					ts.next();
					ts.next();
					q.getFrom().addTableBinding(parseTableBinding());
					continue;
				}
				JoinType type = null;
				if (peekIs("JOIN")) {
					type = JoinType.INNER;
				} else if (peekIs("INNER")) {
					ts.next();
					type = JoinType.INNER;
				} else if (peekIs("LEFT")) {
					ts.next();
					accept("OUTER");
					type = JoinType.LEFT;
				} else if (peekIs("RIGHT")) {
					ts.next();
					accept("OUTER");
					type = JoinType.RIGHT;
				} else if (peekIs("FULL")) {
					ts.next();
					accept("OUTER");
					type = JoinType.FULL;
				} else if (peekIs("CROSS")) {
					ts.next();
					type = JoinType.CROSS;
				}
				if (type == null) {
					break;
				}
				expect("JOIN");
				TableRef2 table = parseTableRef();
				Expression on = null;
				if (type != JoinType.CROSS) {
					expect("ON");
					on = toCondition(parseCondition());
				}
				q.addJoin(new JoinItem(type, table, on));
			}
		}

		/**
		 * Reads a table-valued function of CROSS APPLY: NAME(input [, 'delimiter' | , option = value ...])
		 * [WITH (column type ['source name'], ...)] [AS] alias.
		 */
		private TableBinding parseTableBinding() throws SqlException {
			String function = readName();
			expectOpen();
			AbstractSignatureNode input = parseExpression();
			Map<String, String> options = new LinkedHashMap<String, String>();
			while (acceptComma()) {
				AbstractSignatureNode option = parseCondition();
				if (option instanceof BinaryPredicate && ((BinaryPredicate) option).getOperator() == ComparisonOperator.EQUAL
						&& ((BinaryPredicate) option).getLeft() instanceof Column
						&& ((BinaryPredicate) option).getRight() instanceof LiteralValue) {
					BinaryPredicate p = (BinaryPredicate) option;
					options.put(((Column) p.getLeft()).getName(), ((LiteralValue) p.getRight()).getValue());
				} else if (option instanceof LiteralValue && !((LiteralValue) option).isParameter()) {
					options.put("DELIMITER", ((LiteralValue) option).getValue());
				} else {
					throw ts.error("The options of the table-valued function " + function + " must be literals.");
				}
			}
			expectClose();
			List<ColumnMeta2> definitions = new ArrayList<ColumnMeta2>();
			if (accept("WITH")) {
				expectOpen();
				do {
					ColumnMeta2 c = new ColumnMeta2();
					c.name = readName();
					String typeName = readTypeName();
					int paren = typeName.indexOf('(');
					c.typeName = paren < 0 ? typeName : typeName.substring(0, paren).trim();
					if (paren >= 0) {
						String[] sizes = typeName.substring(paren + 1, typeName.length() - 1).split(",");
						c.size = sizes[0].trim();
						c.length = c.size;
						c.precision = c.size;
						c.scale = sizes.length > 1 ? sizes[1].trim() : null;
					}
					c.columnName = ts.peek().kind == TokenKind.String ? ts.next().value : c.name;
					definitions.add(c);
				} while (acceptComma());
				expectClose();
			}
			TableBinding binding = new TableBinding(function, parseAlias());
			binding.setInput(input);
			for (Map.Entry<String, String> o : options.entrySet()) {
				binding.setOption(o.getKey(), o.getValue());
			}
			for (ColumnMeta2 c : definitions) {
				binding.addColumnDefinition(c);
			}
			return binding;
		}

		/** Reads a table of FROM: a name or a sub-query, with its alias. */
		TableRef2 parseTableRef() throws SqlException {
			if (ts.peek().kind == TokenKind.OpenParen) {
				ts.next();
				if (!peekIs("SELECT") && ts.peek().kind != TokenKind.OpenParen) {
					throw unexpected("a query");
				}
				QueryBuilder sub = parseQuery();
				expectClose();
				String alias = parseAlias();
				if (alias == null) {
					throw ts.error("A sub-query in FROM needs an alias.");
				}
				TableRef2 t = new TableRef2(null, null, alias, alias);
				t.setSubquery(sub);
				return t;
			}
			String[] parts = parseQualifiedName();
			String alias = parseAlias();
			return new TableRef2(parts[0], parts[1], parts[2], alias != null ? alias : parts[2]);
		}

		/** Reads a dotted name as catalog, schema and name (null for the parts left out). */
		String[] parseQualifiedName() throws SqlException {
			List<String> parts = parseNameParts();
			if (parts.size() > 3) {
				throw ts.error("Too many parts in the name " + parts + ".");
			}
			String[] result = new String[3];
			for (int i = 0; i < parts.size(); i++) {
				result[3 - parts.size() + i] = parts.get(i);
			}
			return result;
		}

		private List<String> parseNameParts() throws SqlException {
			List<String> parts = new ArrayList<String>();
			parts.add(readName());
			while (ts.peek().kind == TokenKind.Dot) {
				ts.next();
				parts.add(readName());
			}
			return parts;
		}

		private String readName() throws SqlException {
			Token t = ts.peek();
			if (t.kind == TokenKind.Identifier || (t.kind == TokenKind.Keyword && !isReservedForClauses(t))) {
				ts.next();
				return t.value;
			}
			throw unexpected("a name");
		}

		/** Keywords that stand for column names where an expression is read (a column "Top"). */
		private static boolean isSoftKeyword(Token t) {
			String w = t.text.toUpperCase(Locale.ENGLISH);
			return w.equals("TOP") || w.equals("LIMIT") || w.equals("OFFSET") || w.equals("CACHE")
					|| w.equals("REPLICATE") || w.equals("CALL") || w.equals("USE") || w.equals("VIEW")
					|| w.equals("TABLE") || w.equals("NEXT") || w.equals("ROWS") || w.equals("ONLY")
					|| w.equals("FETCH") || w.equals("EXEC") || w.equals("EXECUTE") || w.equals("UPSERT")
					|| w.equals("MERGE") || w.equals("CREATE") || w.equals("DROP") || w.equals("ALTER")
					|| w.equals("DELETE") || w.equals("UPDATE") || w.equals("INSERT") || w.equals("ESCAPE")
					|| w.equals("FULL") || w.equals("OUTER") || w.equals("ASC") || w.equals("DESC");
		}

		/** Keywords that start a clause never stand for names. */
		private static boolean isReservedForClauses(Token t) {
			String w = t.text.toUpperCase(Locale.ENGLISH);
			return w.equals("SELECT") || w.equals("FROM") || w.equals("WHERE") || w.equals("GROUP")
					|| w.equals("ORDER") || w.equals("HAVING") || w.equals("UNION") || w.equals("ON")
					|| w.equals("JOIN") || w.equals("AND") || w.equals("OR") || w.equals("NOT")
					|| w.equals("SET") || w.equals("VALUES") || w.equals("LIMIT") || w.equals("OFFSET")
					|| w.equals("AS") || w.equals("WITH") || w.equals("INNER") || w.equals("LEFT")
					|| w.equals("RIGHT") || w.equals("FULL") || w.equals("CROSS") || w.equals("INTO");
		}

		/** Points the qualifiers of the columns of a query at its tables. */
		private void resolveQualifiers(Clause q) {
			List<TableRef2> tables = q.getTables();
			for (Column c : q.getColumns()) {
				if (c instanceof SqlFunction && c.getTable() == null && tables.size() == 1) {
					// "*" over one table selects the whole table
					c.setTable(tables.get(0));
				}
				resolve(c, tables);
			}
			resolve(q.getWhere(), tables);
			for (AbstractSignatureNode g : q.getGroupBy()) {
				resolve(g, tables);
			}
			resolve(q.getHaving(), tables);
			for (OrderItem o : q.getOrderBy()) {
				resolve(o.getExpression(), tables);
			}
			for (JoinItem j : q.getJoins()) {
				resolve(j.getCondition(), tables);
			}
		}

		private void resolve(AbstractSignatureNode node, List<TableRef2> tables) {
			if (node == null) {
				return;
			}
			if (node instanceof Column) {
				Column c = (Column) node;
				TableRef2 qualifier = c.getTable();
				if (qualifier != null && qualifier.getCatalog() == null && qualifier.getSchema() == null) {
					for (TableRef2 t : tables) {
						if (qualifier.getName().equalsIgnoreCase(t.getAlias())
								|| qualifier.getName().equalsIgnoreCase(t.getName())) {
							c.setTable(t);
							break;
						}
					}
				}
				for (AbstractSignatureNode child : c.children()) {
					resolve(child, tables);
				}
			} else if (node instanceof NegatedBooleanExpression) {
				resolve(((NegatedBooleanExpression) node).getInner(), tables);
			} else if (node instanceof Expression) {
				for (AbstractSignatureNode child : ((Expression) node).children()) {
					resolve(child, tables);
				}
			} else if (node instanceof ArrayLiteral) {
				for (AbstractSignatureNode v : ((ArrayLiteral) node).getValues()) {
					resolve(v, tables);
				}
			}
		}

		// ---------------------------------------------------------------- expressions

		/** Makes a condition of an expression: a plain value v stands for "v = TRUE". */
		static Expression toCondition(AbstractSignatureNode node) {
			if (node instanceof Expression) {
				return (Expression) node;
			}
			return new BinaryPredicate(node, ComparisonOperator.EQUAL, new LiteralValue(DataType.BOOLEAN, "true"));
		}

		/** Reads a condition (OR of ANDs of NOTs of predicates) as the WHERE of a statement. */
		Expression parseConditionExpression() throws SqlException {
			return toCondition(parseCondition());
		}

		/** Reads an expression with AND, OR and NOT. */
		AbstractSignatureNode parseCondition() throws SqlException {
			AbstractSignatureNode left = parseAnd();
			while (peekIs("OR")) {
				ts.next();
				AbstractSignatureNode right = parseAnd();
				left = new LogicalExpr(toCondition(left), LogicalOp.Or, toCondition(right));
			}
			return left;
		}

		private AbstractSignatureNode parseAnd() throws SqlException {
			AbstractSignatureNode left = parseNot();
			while (peekIs("AND")) {
				ts.next();
				AbstractSignatureNode right = parseNot();
				left = new LogicalExpr(toCondition(left), LogicalOp.And, toCondition(right));
			}
			return left;
		}

		private AbstractSignatureNode parseNot() throws SqlException {
			if (peekIs("NOT")) {
				ts.next();
				return new NegatedBooleanExpression(toCondition(parseNot()));
			}
			return parsePredicate();
		}

		private AbstractSignatureNode parsePredicate() throws SqlException {
			if (peekIs("EXISTS")) {
				ts.next();
				expectOpen();
				QueryBuilder sub = parseQuery();
				expectClose();
				return new ExistsExpression(sub);
			}
			AbstractSignatureNode left = parseExpression();
			Token t = ts.peek();
			if (t.kind == TokenKind.Operator) {
				ComparisonOperator op = ComparisonOperator.fromSymbol(t.text);
				if (op != null) {
					ts.next();
					String modifier = null;
					if (peekIs("ANY") || peekIs("ALL") || peekIs("SOME")) {
						modifier = ts.next().text.toUpperCase(Locale.ENGLISH);
					}
					AbstractSignatureNode right = parseExpression();
					return new BinaryPredicate(left, op, modifier, right);
				}
			}
			boolean not = false;
			if (peekIs("NOT")) {
				Token after = ts.peek(1);
				if (after.matches("IN") || after.matches("LIKE") || after.matches("BETWEEN")) {
					ts.next();
					not = true;
				}
			}
			if (accept("IN")) {
				expectOpen();
				AbstractSignatureNode right;
				if (peekIs("SELECT")) {
					right = new RowExpression(parseQuery());
				} else {
					List<AbstractSignatureNode> values = new ArrayList<AbstractSignatureNode>();
					do {
						values.add(parseExpression());
					} while (acceptComma());
					right = new ArrayLiteral(values.toArray(new AbstractSignatureNode[values.size()]));
				}
				expectClose();
				return new BinaryPredicate(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, right);
			}
			if (accept("LIKE")) {
				AbstractSignatureNode pattern = parseExpression();
				AbstractSignatureNode escape = null;
				if (accept("ESCAPE")) {
					escape = parseExpression();
				}
				Expression like = new BinaryPredicate(left, ComparisonOperator.LIKE, null, pattern, escape);
				return not ? new NegatedBooleanExpression(like) : like;
			}
			if (accept("BETWEEN")) {
				AbstractSignatureNode low = parseExpression();
				expect("AND");
				AbstractSignatureNode high = parseExpression();
				Expression between = new LogicalExpr(
						new BinaryPredicate(left, ComparisonOperator.BIGGER_EQUAL, low), LogicalOp.And,
						new BinaryPredicate((AbstractSignatureNode) left.clone(), ComparisonOperator.SMALLER_EQUAL, high));
				return not ? new NegatedBooleanExpression(between) : between;
			}
			if (not) {
				throw unexpected("IN, LIKE or BETWEEN");
			}
			if (accept("IS")) {
				boolean isNot = accept("NOT");
				expect("NULL");
				return new BinaryPredicate(left, isNot ? ComparisonOperator.IS_NOT : ComparisonOperator.IS,
						new LiteralValue(Range.nullValue()));
			}
			return left;
		}

		/** Reads a value expression: + - || and the operators above. */
		AbstractSignatureNode parseExpression() throws SqlException {
			AbstractSignatureNode left = parseTerm();
			while (true) {
				Token t = ts.peek();
				if (t.kind == TokenKind.Operator && (t.text.equals("+") || t.text.equals("-") || t.text.equals("||")
						|| t.text.equals("&") || t.text.equals("|") || t.text.equals("^"))) {
					ts.next();
					left = operation(t.text, left, parseTerm());
				} else {
					return left;
				}
			}
		}

		private AbstractSignatureNode parseTerm() throws SqlException {
			AbstractSignatureNode left = parseUnary();
			while (true) {
				Token t = ts.peek();
				if (t.kind == TokenKind.Operator && (t.text.equals("*") || t.text.equals("/") || t.text.equals("%"))) {
					ts.next();
					left = operation(t.text, left, parseUnary());
				} else {
					return left;
				}
			}
		}

		/** An operation is a call of EXPR with the operator and the two operands. */
		private static AbstractSignatureNode operation(String op, AbstractSignatureNode left, AbstractSignatureNode right) {
			return new ColumnSpec2(ExpressionFunction.EXPRESSION_NAME,
					new LiteralValue(DataType.STRING, op), left, right);
		}

		private AbstractSignatureNode parseUnary() throws SqlException {
			Token t = ts.peek();
			if (t.kind == TokenKind.Operator && (t.text.equals("-") || t.text.equals("+"))) {
				ts.next();
				Token n = ts.peek();
				if (n.kind == TokenKind.Number) {
					ts.next();
					return new LiteralValue(DataType.NUMBER, t.text.equals("-") ? "-" + n.text : n.text);
				}
				AbstractSignatureNode operand = parseUnary();
				if (t.text.equals("+")) {
					return operand;
				}
				return operation("-", new LiteralValue(DataType.NUMBER, "0"), operand);
			}
			return parsePrimary();
		}

		private AbstractSignatureNode parsePrimary() throws SqlException {
			Token t = ts.peek();
			switch (t.kind) {
			case Number:
				ts.next();
				return new LiteralValue(DataType.NUMBER, t.text);
			case String:
				ts.next();
				return new LiteralValue(new Range(DataType.STRING, t.value));
			case Parameter:
				ts.next();
				Param value = ColumnCatalog.findParameter(values, t.value);
				return value == null ? new LiteralValue(t.text) : new LiteralValue(new Range(value.getType(), value.getValue(), null));
			case OpenParen: {
				ts.next();
				AbstractSignatureNode inner;
				if (peekIs("SELECT")) {
					inner = new RowExpression(parseQuery());
				} else {
					inner = parseCondition();
				}
				expectClose();
				return inner;
			}
			case Operator:
				if (t.text.equals("{")) {
					return parseEscape();
				}
				if (t.text.equals("*")) {
					ts.next();
					return new SqlFunction();
				}
				throw unexpected("an expression");
			case Keyword:
				if (t.matches("NULL")) {
					ts.next();
					return new LiteralValue(Range.nullValue());
				}
				if (t.matches("CASE")) {
					return parseCase();
				}
				if (t.matches("LEFT") || t.matches("RIGHT")) {
					// LEFT(...) and RIGHT(...) are functions
					if (ts.peek(1).kind == TokenKind.OpenParen) {
						ts.next();
						return parseFunction(t.text.toUpperCase(Locale.ENGLISH));
					}
				}
				if (isSoftKeyword(t)) {
					return parseNameOrFunction();
				}
				throw unexpected("an expression");
			case Identifier:
				return parseNameOrFunction();
			default:
				throw unexpected("an expression");
			}
		}

		/** JDBC escapes: {fn f(...)}, {d '...'}, {t '...'}, {ts '...'}. */
		private AbstractSignatureNode parseEscape() throws SqlException {
			ts.next();
			Token kind = ts.next();
			AbstractSignatureNode result;
			if (kind.matches("fn")) {
				result = parseExpression();
			} else if (kind.matches("d") || kind.matches("t") || kind.matches("ts")) {
				Token v = ts.next();
				if (v.kind != TokenKind.String) {
					ts.rewind(ts.mark() - 1);
					throw unexpected("a date or time literal");
				}
				result = new LiteralValue(new Range(DataType.DATETIME, v.value));
			} else {
				ts.rewind(ts.mark() - 1);
				throw unexpected("fn, d, t or ts");
			}
			Token close = ts.next();
			if (!close.matches("}")) {
				ts.rewind(ts.mark() - 1);
				throw unexpected("'}'");
			}
			return result;
		}

		private AbstractSignatureNode parseCase() throws SqlException {
			expect("CASE");
			ColumnList<AbstractSignatureNode> args = new ColumnList<AbstractSignatureNode>();
			if (peekIs("WHEN")) {
				args.add(null);
			} else {
				args.add(parseExpression());
			}
			if (!peekIs("WHEN")) {
				throw unexpected("WHEN");
			}
			while (accept("WHEN")) {
				args.add(parseCondition());
				expect("THEN");
				args.add(parseCondition());
			}
			if (accept("ELSE")) {
				args.add(parseCondition());
			}
			expect("END");
			return new ColumnSpec2("CASE", args);
		}

		private AbstractSignatureNode parseNameOrFunction() throws SqlException {
			Token first = ts.next();
			if (!first.quoted && ts.peek().kind != TokenKind.OpenParen && ts.peek().kind != TokenKind.Dot) {
				if (first.text.equalsIgnoreCase("TRUE") || first.text.equalsIgnoreCase("FALSE")) {
					return new LiteralValue(DataType.BOOLEAN, first.text.toLowerCase(Locale.ENGLISH));
				}
			}
			List<String> parts = new ArrayList<String>();
			parts.add(first.value);
			while (ts.peek().kind == TokenKind.Dot) {
				ts.next();
				Token p = ts.peek();
				if (p.kind == TokenKind.Operator && p.text.equals("*")) {
					ts.next();
					return new SqlFunction(qualifier(parts, parts.size()));
				}
				parts.add(readName());
			}
			if (ts.peek().kind == TokenKind.OpenParen) {
				StringBuilder name = new StringBuilder();
				for (int i = 0; i < parts.size(); i++) {
					name.append(i > 0 ? "." : "").append(parts.get(i));
				}
				return parseFunction(name.toString());
			}
			if (parts.size() > 4) {
				throw ts.error("Too many parts in the column name " + parts + ".");
			}
			String column = parts.get(parts.size() - 1);
			if (parts.size() == 1) {
				return new ColumnRef(column);
			}
			return new ColumnRef(qualifier(parts, parts.size() - 1), column);
		}

		/** The table named by the first n parts of a dotted name. */
		private static TableRef2 qualifier(List<String> parts, int n) {
			String table = parts.get(n - 1);
			String schema = n >= 2 ? parts.get(n - 2) : null;
			String catalog = n >= 3 ? parts.get(n - 3) : null;
			return new TableRef2(catalog, schema, table, table);
		}

		private AbstractSignatureNode parseFunction(String name) throws SqlException {
			expectOpen();
			ColumnList<AbstractSignatureNode> args = new ColumnList<AbstractSignatureNode>();
			boolean distinct = false;
			if (name.equalsIgnoreCase("CAST") || name.equalsIgnoreCase("TRY_CAST")) {
				args.add(parseCondition());
				expect("AS");
				args.add(new LiteralValue(DataType.STRING, readTypeName()));
				expectClose();
				return new ColumnSpec2(name.toUpperCase(Locale.ENGLISH), args);
			}
			if (ts.peek().kind != TokenKind.CloseParen) {
				if (accept("DISTINCT")) {
					distinct = true;
				} else {
					accept("ALL");
				}
				do {
					Token t = ts.peek();
					if (t.kind == TokenKind.Operator && t.text.equals("*")) {
						ts.next();
						args.add(new SqlFunction());
					} else {
						args.add(parseCondition());
					}
				} while (acceptComma());
			}
			expectClose();
			ColumnSpec2 f = new ColumnSpec2(name, args);
			f.setDistinct(distinct);
			return f;
		}

		/** Reads a type name with its size: VARCHAR(255), DECIMAL(10, 2). */
		private String readTypeName() throws SqlException {
			StringBuilder sb = new StringBuilder(readName());
			while (ts.peek().kind == TokenKind.Identifier) {
				// DOUBLE PRECISION, CHARACTER VARYING
				sb.append(' ').append(ts.next().text);
			}
			if (ts.peek().kind == TokenKind.OpenParen) {
				ts.next();
				sb.append('(');
				boolean first = true;
				while (ts.peek().kind != TokenKind.CloseParen) {
					Token t = ts.next();
					if (t.isEnd()) {
						throw unexpected("')'");
					}
					if (!first && t.kind != TokenKind.Comma) {
						sb.append(' ');
					}
					sb.append(t.text);
					first = t.kind == TokenKind.Comma;
				}
				ts.next();
				sb.append(')');
			}
			return sb.toString();
		}

		// ---------------------------------------------------------------- INSERT, UPDATE, DELETE

		private JoinVisitable parseInsert() throws SqlException {
			boolean upsert = ts.next().matches("UPSERT");
			accept("INTO");
			String[] name = parseQualifiedName();
			TableRef2 table = new TableRef2(name[0], name[1], name[2], name[2]);
			ColumnList<String> names = new ColumnList<String>();
			if (ts.peek().kind == TokenKind.OpenParen) {
				ts.next();
				do {
					List<String> parts = parseNameParts();
					names.add(parts.get(parts.size() - 1));
				} while (acceptComma());
				expectClose();
			}
			if (peekIs("SELECT") || ts.peek().kind == TokenKind.OpenParen) {
				SelectQuery copy = new SelectQuery(dialect);
				if (upsert) {
					copy.type = StatementType.UPSERT;
				}
				copy.setTarget(table);
				ColumnList<Column> cols = new ColumnList<Column>();
				for (String n : names) {
					cols.add(new ColumnRef(table, n));
				}
				copy.setColumns(cols);
				copy.setSource(parseQuery());
				return copy;
			}
			expect("VALUES");
			InsertNode insert = new InsertNode(dialect, upsert);
			insert.setTable(table);
			insert.getColumnNames().addAll(names);
			do {
				expectOpen();
				ColumnList<AbstractSignatureNode> row = new ColumnList<AbstractSignatureNode>();
				do {
					row.add(parseExpression());
				} while (acceptComma());
				expectClose();
				if (names.isEmpty()) {
					throw ts.error("INSERT needs the names of the columns.");
				}
				if (row.size() != names.size()) {
					throw ts.error("INSERT gives " + names.size() + " columns but " + row.size() + " values.");
				}
				insert.addRow(row);
			} while (acceptComma());
			return insert;
		}

		private UpdateStatement parseUpdate() throws SqlException {
			expect("UPDATE");
			UpdateStatement u = new UpdateStatement(dialect);
			u.setTable(parseTableRef());
			expect("SET");
			ColumnList<Column> sets = new ColumnList<Column>();
			do {
				List<String> parts = parseNameParts();
				String col = parts.get(parts.size() - 1);
				Token eq = ts.next();
				if (!eq.matches("=")) {
					ts.rewind(ts.mark() - 1);
					throw unexpected("'='");
				}
				AbstractSignatureNode value = parseExpression();
				sets.add(new ColumnRef(col, u.getTable(), value));
			} while (acceptComma());
			u.setColumns(sets);
			if (accept("FROM")) {
				QueryBuilder from = new QueryBuilder(dialect);
				parseFrom(from);
				u.setFromTable(from.getTable());
				if (!from.getJoins().isEmpty()) {
					u.setJoin(from.getJoins().get(0));
				}
			}
			if (accept("WHERE")) {
				u.setWhere(toCondition(parseCondition()));
			}
			if (peekIs("ORDER")) {
				ts.next();
				expect("BY");
				u.getOrderBy().addAll(parseOrderItems());
			}
			if (accept("LIMIT")) {
				u.setLimit(readCount());
			}
			return u;
		}

		private DeleteStatement parseDelete() throws SqlException {
			boolean getDeleted = ts.next().matches("GETDELETED");
			accept("FROM");
			DeleteStatement d = new DeleteStatement(dialect);
			if (getDeleted) {
				d.type = StatementType.GETDELETED;
			}
			d.setTable(parseTableRef());
			if (accept("WHERE")) {
				d.setWhere(toCondition(parseCondition()));
			}
			return d;
		}

		// ---------------------------------------------------------------- EXEC, CALL

		private CallStatement parseExec() throws SqlException {
			ts.next();
			CallStatement call = new CallStatement(dialect, true);
			if (ts.peek().kind == TokenKind.Parameter && ts.peek(1).matches("=")) {
				// EXEC @result = procedure ...
				ts.next();
				ts.next();
			}
			String[] name = parseQualifiedName();
			call.setTable(new TableRef2(name[0], name[1], name[2], name[2]));
			Token t = ts.peek();
			if (t.isEnd() || t.kind == TokenKind.Semicolon) {
				return call;
			}
			boolean paren = t.kind == TokenKind.OpenParen;
			if (paren) {
				ts.next();
				if (ts.peek().kind == TokenKind.CloseParen) {
					ts.next();
					return call;
				}
			}
			do {
				String paramName = null;
				if (ts.peek().kind == TokenKind.Parameter && ts.peek(1).matches("=")) {
					paramName = ts.next().text;
					ts.next();
				}
				call.addParam(paramName, readArgument());
			} while (acceptComma());
			if (paren) {
				expectClose();
			}
			return call;
		}

		private CallStatement parseCall() throws SqlException {
			expect("CALL");
			CallStatement call = new CallStatement(dialect, false);
			String[] name = parseQualifiedName();
			call.setTable(new TableRef2(name[0], name[1], name[2], name[2]));
			if (ts.peek().kind == TokenKind.OpenParen) {
				ts.next();
				if (ts.peek().kind != TokenKind.CloseParen) {
					do {
						call.addParam(null, readArgument());
					} while (acceptComma());
				}
				expectClose();
			}
			return call;
		}

		/** {call name(...)} and {? = call name(...)}. */
		private CallStatement parseCallEscape() throws SqlException {
			ts.next();
			if (ts.peek().kind == TokenKind.Parameter) {
				ts.next();
				Token eq = ts.next();
				if (!eq.matches("=")) {
					ts.rewind(ts.mark() - 1);
					throw unexpected("'='");
				}
			}
			CallStatement call = parseCall();
			Token close = ts.next();
			if (!close.matches("}")) {
				ts.rewind(ts.mark() - 1);
				throw unexpected("'}'");
			}
			return call;
		}

		/** An argument of a procedure: a literal, a parameter, or a bare word taken as text. */
		private LiteralValue readArgument() throws SqlException {
			Token t = ts.peek();
			if (t.kind == TokenKind.Identifier && !t.quoted
					&& (t.text.equalsIgnoreCase("TRUE") || t.text.equalsIgnoreCase("FALSE"))) {
				ts.next();
				return new LiteralValue(DataType.BOOLEAN, t.text.toLowerCase(Locale.ENGLISH));
			}
			if (t.kind == TokenKind.Identifier && ts.peek(1).kind != TokenKind.OpenParen) {
				ts.next();
				return new LiteralValue(new Range(DataType.STRING, t.value));
			}
			AbstractSignatureNode e = parseExpression();
			if (!(e instanceof LiteralValue)) {
				throw ts.error("The arguments of a procedure must be literals or parameters.");
			}
			return (LiteralValue) e;
		}

		// ---------------------------------------------------------------- CACHE, REPLICATE

		private JoinVisitable parseCommand() throws SqlException {
			String verb = ts.next().text.toUpperCase(Locale.ENGLISH);
			if (verb.equals("CACHE") && !peekIs("ALL")) {
				return parseCache();
			}
			StatementType type = verb.equals("CACHE") ? StatementType.CACHE
					: verb.equals("REPLICATE") ? StatementType.REPLICATE : StatementType.CHECKCACHE;
			CommandNode cmd = type == StatementType.REPLICATE ? new JdbcConnection(dialect) : new CommandNode(dialect, type);
			if (accept("ALL")) {
				cmd.setAll(true);
			}
			Token t = ts.peek();
			if (!t.matches("SELECT") && !t.matches("WITH") && t.kind != TokenKind.OpenParen && !t.isEnd()
					&& t.kind != TokenKind.Semicolon) {
				String[] name = parseQualifiedName();
				cmd.setTable(new TableRef2(name[0], name[1], name[2], name[2]));
			}
			if (type == StatementType.CHECKCACHE && accept("AGAINST")) {
				String[] name = parseQualifiedName();
				cmd.setSourceTable(new TableRef2(name[0], name[1], name[2], name[2]));
			}
			if (accept("WITH")) {
				cmd.setOptions(parseOptions());
			}
			t = ts.peek();
			if (t.matches("SELECT") || t.kind == TokenKind.OpenParen) {
				cmd.setSource(parseQuery());
			} else if (type != StatementType.CHECKCACHE && cmd.getTarget() != null && !cmd.isAll()) {
				// REPLICATE table / CACHE table: the whole table, under its own name
				cmd.setSourceTable(cmd.getTarget());
			} else if (type != StatementType.CHECKCACHE && !cmd.isAll()) {
				throw unexpected("a query or a table name");
			}
			return cmd;
		}

		/**
		 * CACHE [table] [WITH options] [SCHEMA ONLY] {SELECT ... | GETDELETED FROM ...}, or CACHE table: the
		 * rows of the query (all the rows of the table) go to the cache table, named after the table read
		 * when none is given.
		 */
		private QueryInfo parseCache() throws SqlException {
			QueryInfo cache = new QueryInfo(dialect);
			Token t = ts.peek();
			if (!t.matches("SELECT") && !t.matches("WITH") && !t.matches("SCHEMA") && !t.matches("GETDELETED")
					&& t.kind != TokenKind.OpenParen) {
				String[] name = parseQualifiedName();
				cache.setTable(new TableRef2(name[0], name[1], name[2], name[2]));
			}
			if (accept("WITH")) {
				cache.setOptions(parseOptions());
			}
			if (accept("SCHEMA")) {
				expect("ONLY");
				cache.setNoQuery(true);
			}
			t = ts.peek();
			if (t.matches("GETDELETED")) {
				DeleteStatement deleted = parseDelete();
				DeleteClause from = new DeleteClause(dialect);
				from.setTable(deleted.getTable());
				from.setWhere(deleted.getWhere());
				cache.setFrom(from);
			} else if (t.matches("SELECT") || t.kind == TokenKind.OpenParen) {
				cache.setFrom(parseQuery());
			} else if (cache.getTable() != null) {
				QueryBuilder all = new QueryBuilder(dialect);
				all.setTable(cache.getTable());
				ColumnList<Column> star = new ColumnList<Column>();
				star.add(new SqlFunction());
				all.setColumns(star);
				cache.setFrom(all);
			} else {
				throw unexpected("a query or a table name");
			}
			if (cache.getTable() == null) {
				TableRef2 read = cache.getFrom().getTable();
				cache.setTable(new TableRef2(read.getCatalog(), read.getSchema(), read.getName(), read.getName()));
			}
			return cache;
		}

		/** Reads "name [= value] {, name [= value]}" (values are literals or words). */
		Map<String, String> parseOptions() throws SqlException {
			Map<String, String> options = new LinkedHashMap<String, String>();
			do {
				String name = readName();
				String value = null;
				if (ts.peek().matches("=")) {
					ts.next();
					Token v = ts.next();
					if (v.isEnd() || v.kind == TokenKind.Comma || v.kind == TokenKind.Semicolon) {
						ts.rewind(ts.mark() - 1);
						throw unexpected("a value for " + name);
					}
					value = (v.kind == TokenKind.Operator && v.text.equals("-") && ts.peek().kind == TokenKind.Number)
							? "-" + ts.next().text : v.value;
				}
				options.put(name, value);
			} while (acceptComma());
			return options;
		}

		// ---------------------------------------------------------------- DDL and others

		private DdlNode parseDdl(String sql, int startPos) throws SqlException {
			boolean create = ts.next().matches("CREATE");
			StringBuilder kind = new StringBuilder();
			while (ts.peek().kind == TokenKind.Keyword || ts.peek().kind == TokenKind.Identifier) {
				Token t = ts.peek();
				if (t.matches("TABLE") || t.matches("VIEW") || t.matches("INDEX") || t.matches("SCHEMA")) {
					kind.append(kind.length() > 0 ? " " : "").append(ts.next().text.toUpperCase(Locale.ENGLISH));
					break;
				}
				if (t.matches("LOCAL") || t.matches("TEMPORARY") || t.matches("TEMP") || t.matches("UNIQUE")
						|| t.matches("OR") || t.matches("REPLACE") || t.matches("GLOBAL")) {
					kind.append(kind.length() > 0 ? " " : "").append(ts.next().text.toUpperCase(Locale.ENGLISH));
					continue;
				}
				break;
			}
			if (kind.length() == 0) {
				throw unexpected("TABLE, VIEW or INDEX");
			}
			int bodyStart = ts.mark();
			while (!ts.isAtEnd() && ts.peek().kind != TokenKind.Semicolon) {
				ts.next();
			}
			int end = ts.position();
			String text = ts.getSql().substring(startPos, end);
			DdlNode ddl = new DdlNode(dialect, create ? StatementType.CREATE : StatementType.ALTERTABLE, text);
			ddl.objectType = kind.toString();
			ts.rewind(bodyStart);
			if (peekIs("IF")) {
				ts.next();
				accept("NOT");
				expect("EXISTS");
				ddl.ifExists = true;
			}
			String[] name = parseQualifiedName();
			ddl.setTable(new TableRef2(name[0], name[1], name[2], name[2]));
			if (create && ddl.objectType.endsWith("VIEW")) {
				if (ts.peek().kind == TokenKind.OpenParen) {
					skipParenthesized();
				}
				expect("AS");
				ddl.query = parseQuery();
			} else if (create && ddl.objectType.endsWith("TABLE") && ts.peek().kind == TokenKind.OpenParen) {
				parseColumnDefinitions(ddl);
			} else {
				while (!ts.isAtEnd() && ts.peek().kind != TokenKind.Semicolon) {
					ts.next();
				}
			}
			return ddl;
		}

		private void parseColumnDefinitions(DdlNode ddl) throws SqlException {
			ts.next();
			do {
				Token t = ts.peek();
				if (t.matches("PRIMARY") || t.matches("CONSTRAINT") || t.matches("FOREIGN") || t.matches("UNIQUE")
						|| t.matches("KEY") || t.matches("INDEX") || t.matches("CHECK")) {
					skipToItemEnd();
					continue;
				}
				String col = readName();
				String typeName = readTypeName();
				int from = ts.peek().position;
				skipToItemEnd();
				String rest = ts.getSql().substring(from, Math.max(from, ts.position())).trim();
				ddl.definitions.add(new String[] { col, typeName, rest });
				ddl.getColumns().add(new ColumnRef(ddl.getTable(), col));
			} while (acceptComma());
			expectClose();
			while (!ts.isAtEnd() && ts.peek().kind != TokenKind.Semicolon) {
				ts.next();
			}
		}

		/** Skips to the comma or closing parenthesis that ends an item of a list. */
		private void skipToItemEnd() throws SqlException {
			int depth = 0;
			while (true) {
				Token t = ts.peek();
				if (t.isEnd()) {
					throw unexpected("')'");
				}
				if (depth == 0 && (t.kind == TokenKind.Comma || t.kind == TokenKind.CloseParen)) {
					return;
				}
				if (t.kind == TokenKind.OpenParen) {
					depth++;
				} else if (t.kind == TokenKind.CloseParen) {
					depth--;
				}
				ts.next();
			}
		}

		private void skipParenthesized() throws SqlException {
			ts.next();
			skipToItemEnd();
			while (acceptComma()) {
				skipToItemEnd();
			}
			expectClose();
		}

		private JoinVisitable parseDrop() throws SqlException {
			CreateObjectStatement drop;
			try {
				drop = new CreateObjectStatement(ts, dialect);
			} catch (SqlException e) {
				throw e;
			} catch (Exception e) {
				throw ts.error(e.getMessage());
			}
			drop.type = StatementType.DROP;
			return drop;
		}

		private RawNode parseRaw(String sql, int startPos, String verb) throws SqlException {
			while (!ts.isAtEnd() && ts.peek().kind != TokenKind.Semicolon) {
				ts.next();
			}
			String text = ts.getSql().substring(startPos, ts.position());
			return new RawNode(dialect, verb, text);
		}
	}
}
