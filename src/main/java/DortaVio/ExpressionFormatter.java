package DortaVio;

import java.util.List;

/**
 * Writes the statements and expressions of the engine's SQL tree as SQL text of a target dialect:
 * names quoted with the dialect's identifier rules, parameters written with its marker, and
 * TOP or LIMIT as the dialect takes them.
 */
public class ExpressionFormatter implements Cloneable {
	private DialectSupport dialect;
	private IdentifierQuoter rules;
	private SqlFormatOptions options = new SqlFormatOptions();
	private Object root;

	public ExpressionFormatter(DialectSupport dialect) {
		this.dialect = dialect;
		this.rules = dialect == null ? IdentifierQuoter.DEFAULT.clone() : dialect.getQuoteSettings().clone();
	}

	/** A formatter of the engine's own dialect. */
	public static ExpressionFormatter create() {
		return new ExpressionFormatter(null);
	}

	/** A formatter of the engine's own dialect (a new one on each call: formatters hold a statement). */
	public static ExpressionFormatter getInstance() {
		return create();
	}

	/** A formatter that writes with the quotes of a parser dialect. */
	public static ExpressionFormatter create(DialectSupport dialect) {
		return new ExpressionFormatter(dialect);
	}

	/**
	 * A formatter of a named dialect: "Sqlite", "MySQL" (and MariaDB), "PostgreSQL", "SQLServer", "Oracle";
	 * other names give the ANSI rules.
	 * @param name dialect name
	 * @return formatter
	 */
	public static ExpressionFormatter forDialect(String name) {
		if (name == null || name.equalsIgnoreCase("Sqlite")) {
			return new SqliteDialect();
		}
		ExpressionFormatter formatter = new ExpressionFormatter(null);
		if (name.equalsIgnoreCase("MySQL") || name.equalsIgnoreCase("MariaDB")) {
			formatter.rules = new IdentifierQuoter("`%s`", "?", false, true, true, false, false);
		} else if (name.equalsIgnoreCase("SQLServer")) {
			formatter.rules = new IdentifierQuoter("[%s]", "@", true, false, false, false, false);
		} else if (name.equalsIgnoreCase("Oracle")) {
			formatter.rules = new IdentifierQuoter("\"%s\"", ":", true, false, false, true, false);
		} else if (name.equalsIgnoreCase("PostgreSQL")) {
			formatter.rules = new IdentifierQuoter("\"%s\"", "?", true, true, true, false, true);
		} else {
			formatter.rules = IdentifierQuoter.STANDARD.clone();
		}
		formatter.name = name;
		return formatter;
	}

	private String name = "";

	/** The name of the dialect. */
	public String getName() {
		return name;
	}

	public DialectSupport getDialect() {
		return dialect;
	}

	/** The identifier rules the formatter writes with. */
	public IdentifierQuoter getQuoter() {
		return rules;
	}

	public void setIdentifierRules(IdentifierQuoter rules) {
		this.rules = rules;
	}

	/** Takes the capabilities of a cache database: without the LIMIT keyword, TOP is written. */
	public void setDialect(DialectInfo info) {
		if (info != null && info.keywords != null) {
			boolean limit = StringUtils.indexOf(info.keywords, "LIMIT") > -1;
			if (limit != rules.supportsLimit()) {
				IdentifierQuoter r = new IdentifierQuoter(rules.getQuoteFormat(), rules.getParameterPrefix(),
						rules.supportsSchemas(), limit, rules.supportsOffset(), rules.isStoreUppercase(),
						rules.isStoreLowercase(), rules.isQualifyNames());
				r.setUseAliases(rules.isUseAliases());
				rules = r;
			}
		}
	}

	public SqlFormatOptions getOptions() {
		return options;
	}

	/** Sets the statement or expression that {@link #getText()} writes. */
	public void append(Object node) {
		this.root = node;
	}

	/** The SQL text of the statement or expression given to {@link #append(Object)}. */
	public String getText() throws Exception {
		return format(root);
	}

	/**
	 * Writes a statement or an expression of the tree in the dialect.
	 * @param node statement, expression, table or SQL text
	 * @return SQL text
	 */
	public String format(Object node) throws Exception {
		if (node == null) {
			return "";
		}
		if (node instanceof TableName) {
			return formatTable((TableName) node);
		}
		String text;
		if (node instanceof AbstractSignatureNode) {
			text = Column.sqlOf((AbstractSignatureNode) node);
		} else {
			text = node.toString();
		}
		return translate(text);
	}

	/**
	 * Writes a table name with its catalog and schema (when the rules qualify names and the
	 * dialect has schemas).
	 * @param table table
	 * @return quoted name
	 */
	public String formatTable(TableName table) {
		StringBuilder sb = new StringBuilder();
		if (rules.supportsSchemas()) {
			if (!StringUtils.isNullOrEmpty(table.getCatalog())) {
				sb.append(rules.quoteName(table.getCatalog())).append('.');
			}
			if (!StringUtils.isNullOrEmpty(table.getSchema())) {
				sb.append(rules.quoteName(table.getSchema())).append('.');
			}
		}
		sb.append(rules.quoteName(table.getName()));
		return sb.toString();
	}

	/**
	 * Writes the names of columns, quoted and separated by commas.
	 * @param columns columns (Column nodes or names)
	 * @return column list
	 */
	public String formatColumns(List<?> columns) {
		StringBuilder sb = new StringBuilder();
		for (Object c : columns) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			String n = c instanceof Column ? ((Column) c).getName() : String.valueOf(c);
			sb.append(rules.quoteName(n));
		}
		return sb.toString();
	}

	/**
	 * Rewrites SQL text of the engine in the dialect, token by token.
	 * @param sql SQL text as the engine writes it
	 * @return SQL text of the dialect
	 * @throws SqlException when the text cannot be read
	 */
	public String translate(String sql) throws SqlException {
		TokenStream ts = new TokenStream(sql);
		StringBuilder sb = new StringBuilder();
		String topCount = null;
		int depth = 0;
		Token prev = null;
		while (!ts.isEnd()) {
			Token t = ts.next();
			if (depth == 0 && rules.supportsLimit() && prev != null && prev.matches("SELECT") && t.matches("TOP")
					&& ts.peek().kind == TokenKind.Number) {
				topCount = ts.next().text;
				continue;
			}
			if (depth == 0 && !rules.supportsLimit() && t.matches("LIMIT") && ts.peek().kind == TokenKind.Number) {
				String count = ts.next().text;
				int select = sb.indexOf("SELECT ");
				if (select >= 0 && ts.isEnd()) {
					sb.insert(select + 7, "TOP " + count + " ");
					continue;
				}
				appendToken(sb, prev, t, t.text);
				prev = t;
				t = new Token(TokenKind.Number, count, count, false, -1);
			}
			String text;
			switch (t.kind) {
			case Identifier:
				text = t.quoted || !isPlain(t.text) ? rules.quoteName(t.text) : t.text;
				break;
			case String:
				text = "'" + t.value.replace("'", "''") + "'";
				break;
			case Parameter:
				text = rules.formatParameter(t.text);
				break;
			case Keyword:
				text = t.text.toUpperCase();
				break;
			case OpenParen:
				depth++;
				text = t.text;
				break;
			case CloseParen:
				depth--;
				text = t.text;
				break;
			default:
				text = t.text;
				break;
			}
			appendToken(sb, prev, t, text);
			prev = t;
		}
		if (topCount != null) {
			sb.append(" LIMIT ").append(topCount);
		}
		return sb.toString();
	}

	private static boolean isPlain(String name) {
		if (name.length() == 0 || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_')) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return false;
			}
		}
		return true;
	}

	private static void appendToken(StringBuilder sb, Token prev, Token t, String text) {
		if (prev != null) {
			boolean space = true;
			if (t.kind == TokenKind.Comma || t.kind == TokenKind.CloseParen || t.kind == TokenKind.Dot
					|| t.kind == TokenKind.Semicolon) {
				space = false;
			} else if (prev.kind == TokenKind.OpenParen || prev.kind == TokenKind.Dot) {
				space = false;
			} else if (t.kind == TokenKind.OpenParen && prev.kind == TokenKind.Identifier && !prev.quoted) {
				space = false;
			}
			if (space) {
				sb.append(' ');
			}
		}
		sb.append(text);
	}

	@Override
	public ExpressionFormatter clone() {
		ExpressionFormatter copy = new ExpressionFormatter(dialect);
		copy.rules = rules.clone();
		copy.name = name;
		return copy;
	}
}
