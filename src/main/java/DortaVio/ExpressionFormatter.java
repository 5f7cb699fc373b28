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
	private DatabaseDialect typeDialect;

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

	/**
	 * Writes the column types of CREATE TABLE and ALTER TABLE with the types of a cache database
	 * (the engine writes VARCHAR(n), INTEGER, BIGINT, DOUBLE, DECIMAL(p,s), BIT, TIMESTAMP, BINARY...).
	 */
	public void setTypeDialect(DatabaseDialect dialect) {
		this.typeDialect = dialect;
	}

	public SqlFormatOptions getOptions() {
		return options;
	}

	/** Sets the statement or expression that {@link #getText()} writes. */
	public void append(Object node) {
		this.root = node;
	}

	/**
	 * Takes a copy of an UPDATE statement, whose assignments and condition {@link #setColumns} and
	 * {@link #setWhere} replace before it is written.
	 */
	public void visitUpdate(UpdateStatement update) {
		this.root = update.clone();
	}

	/** Replaces the columns of the statement held (the assignments of an UPDATE). */
	public void setColumns(ColumnList<? extends Column> columns) {
		((JoinVisitable) root).setColumns(columns);
	}

	/** Replaces the condition of the statement held; null removes it. */
	public void setWhere(Expression where) {
		((JoinVisitable) root).setWhere(where);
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
		if (node instanceof CreateObjectStatement && ((CreateObjectStatement) node).getType() != StatementType.CREATE) {
			CreateObjectStatement drop = (CreateObjectStatement) node;
			return translate("DROP " + drop.getObjectType() + " " + CreateTableStatement.tableSql(drop.getTable()));
		}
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
		java.util.List<Token> tokens = new java.util.ArrayList<Token>();
		while (!ts.isEnd()) {
			tokens.add(ts.next());
		}
		boolean createTable = tokens.size() > 2 && tokens.get(0).matches("CREATE") && containsTable(tokens);
		boolean alterTable = tokens.size() > 2 && tokens.get(0).matches("ALTER") && tokens.get(1).matches("TABLE");
		StringBuilder sb = new StringBuilder();
		String topCount = null;
		int depth = 0;
		Token prev = null;
		boolean itemStart = false;
		boolean typeNext = false;
		for (int i = 0; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			if (depth == 0 && rules.supportsLimit() && prev != null && prev.matches("SELECT") && t.matches("TOP")
					&& i + 1 < tokens.size() && tokens.get(i + 1).kind == TokenKind.Number) {
				topCount = tokens.get(++i).text;
				continue;
			}
			if (depth == 0 && !rules.supportsLimit() && t.matches("LIMIT") && i + 2 == tokens.size()
					&& tokens.get(i + 1).kind == TokenKind.Number) {
				int select = sb.indexOf("SELECT ");
				if (select >= 0) {
					sb.insert(select + 7, "TOP " + tokens.get(i + 1).text + " ");
					break;
				}
			}
			if (typeNext && typeDialect == null && (t.kind == TokenKind.Identifier || t.kind == TokenKind.Keyword)) {
				// a column type, written as it is
				appendToken(sb, prev, t, t.text);
				prev = t;
				typeNext = false;
				continue;
			}
			if (typeNext && typeDialect != null && (t.kind == TokenKind.Identifier || t.kind == TokenKind.Keyword)) {
				// a column type, with its parameters
				java.util.List<String> params = new java.util.ArrayList<String>();
				int j = i + 1;
				if (j < tokens.size() && tokens.get(j).kind == TokenKind.OpenParen) {
					j++;
					while (j < tokens.size() && tokens.get(j).kind != TokenKind.CloseParen) {
						if (tokens.get(j).kind != TokenKind.Comma) {
							params.add(tokens.get(j).text);
						}
						j++;
					}
					j++;
				}
				appendToken(sb, prev, t, mapType(t.text, params));
				prev = new Token(TokenKind.Identifier, "type", "type", false, -1);
				i = j - 1;
				typeNext = false;
				continue;
			}
			typeNext = false;
			String text;
			switch (t.kind) {
			case Identifier:
				boolean ddl = createTable || alterTable || tokens.get(0).matches("DROP");
				boolean word = !t.quoted && (WORDS.contains(t.text.toUpperCase())
						|| ddl && DDL_WORDS.contains(t.text.toUpperCase()));
				boolean function = !t.quoted && i + 1 < tokens.size() && tokens.get(i + 1).kind == TokenKind.OpenParen;
				boolean castType = !t.quoted && depth > 0 && prev != null && prev.matches("AS")
						&& i + 1 < tokens.size() && (tokens.get(i + 1).kind == TokenKind.CloseParen || function);
				if (!word && itemStart && createTable && depth == 1 && !isConstraint(t)) {
					typeNext = true;
				} else if (!word && alterTable && prev != null && (prev.matches("ADD") || prev.matches("MODIFY")
						|| prev.matches("COLUMN") && i >= 2 && (tokens.get(i - 2).matches("ADD") || tokens.get(i - 2).matches("MODIFY")))) {
					typeNext = true;
				}
				if (alterTable && word && t.matches("COLUMN") && prev != null && prev.matches("ADD")
						&& typeDialect instanceof SqlServerDialect) {
					continue;
				}
				text = word || function || castType ? t.text : rules.quoteName(t.text);
				break;
			case String:
				text = "'" + t.value.replace("'", "''") + "'";
				break;
			case Parameter:
				text = rules.formatParameter(t.text);
				break;
			case Keyword:
				text = t.text.toUpperCase();
				if (alterTable && t.matches("TYPE") && prev != null && prev.kind == TokenKind.Identifier) {
					typeNext = true;
				}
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
			itemStart = depth == 1 && (t.kind == TokenKind.OpenParen || t.kind == TokenKind.Comma);
			appendToken(sb, prev, t, text);
			prev = t;
		}
		if (topCount != null) {
			sb.append(" LIMIT ").append(topCount);
		}
		return sb.toString();
	}

	private static boolean containsTable(java.util.List<Token> tokens) {
		for (int i = 1; i < tokens.size() && i < 4; i++) {
			if (tokens.get(i).matches("TABLE")) {
				return true;
			}
		}
		return false;
	}

	private static boolean isConstraint(Token t) {
		return !t.quoted && (t.matches("PRIMARY") || t.matches("CONSTRAINT") || t.matches("UNIQUE") || t.matches("KEY")
				|| t.matches("FOREIGN") || t.matches("CHECK") || t.matches("INDEX"));
	}

	/** Words of SQL that the engine's tokens give as names: they are written as they are. */
	private static final java.util.Set<String> WORDS = new java.util.HashSet<String>(java.util.Arrays.asList(
			"TRUE", "FALSE", "UNKNOWN", "NULLS", "FIRST", "LAST", "OVER", "PARTITION", "INTERVAL", "COLLATE", "ROW",
			"RANGE", "PRECEDING", "FOLLOWING", "UNBOUNDED", "CURRENT", "ILIKE", "CURRENT_DATE", "CURRENT_TIME",
			"CURRENT_TIMESTAMP", "CURRENT_USER", "LOCALTIMESTAMP", "RECURSIVE", "EXCEPT", "INTERSECT", "MINUS",
			"ANY", "SOME"));

	/** The words of CREATE, ALTER and DROP statements that the engine's tokens give as names. */
	private static final java.util.Set<String> DDL_WORDS = new java.util.HashSet<String>(java.util.Arrays.asList(
			"ADD", "COLUMN", "RENAME", "TO", "MODIFY", "TYPE", "IF", "PRIMARY", "CONSTRAINT", "UNIQUE", "FOREIGN",
			"REFERENCES", "CHECK", "INDEX", "TEMPORARY", "TEMP", "LOCAL", "GLOBAL", "DATA", "AUTOINCREMENT",
			"AUTO_INCREMENT", "IDENTITY", "CASCADE", "RESTRICT", "SCHEMA", "COMMENT"));

	/**
	 * The type of the cache database for a type the engine writes.
	 * @param name engine type name
	 * @param params its length, or precision and scale
	 * @return type of the database
	 */
	private String mapType(String name, java.util.List<String> params) throws SqlException {
		String n = name.toUpperCase();
		int p0 = params.size() > 0 ? StringUtils.toInt(params.get(0), -1) : -1;
		int p1 = params.size() > 1 ? StringUtils.toInt(params.get(1), 0) : 0;
		if (n.equals("INT") || n.equals("INTEGER") || n.equals("MEDIUMINT")) {
			return typeDialect.getIntegerType();
		}
		if (n.equals("BIGINT") || n.equals("LONG")) {
			return typeDialect.getBigIntType();
		}
		if (n.equals("SMALLINT")) {
			return typeDialect.getNumberType(false, 2);
		}
		if (n.equals("TINYINT")) {
			return typeDialect.getNumberType(false, 1);
		}
		if (n.equals("DOUBLE") || n.equals("FLOAT") || n.equals("REAL")) {
			return typeDialect.getDoubleType();
		}
		if (n.equals("DECIMAL") || n.equals("NUMERIC") || n.equals("NUMBER") || n.equals("MONEY")) {
			return typeDialect.decimalType(p0 < 0 ? 38 : p0, p0 < 0 ? 10 : p1);
		}
		if (n.equals("VARCHAR") || n.equals("NVARCHAR") || n.equals("CHAR") || n.equals("NCHAR") || n.equals("STRING")
				|| n.equals("VARCHAR2") || n.equals("NVARCHAR2")) {
			if (p0 > 0 && p0 <= varcharLimit()) {
				String v = typeDialect.getVarcharType();
				int paren = v.indexOf('(');
				return (paren < 0 ? v : v.substring(0, paren)) + "(" + p0 + ")";
			}
			return typeDialect.getClobType();
		}
		if (n.equals("TEXT") || n.equals("NTEXT") || n.equals("CLOB") || n.equals("NCLOB") || n.equals("LONGTEXT")
				|| n.equals("LONGVARCHAR") || n.equals("LONGNVARCHAR")) {
			return typeDialect.getClobType();
		}
		if (n.equals("DATETIME") || n.equals("TIMESTAMP") || n.equals("DATETIME2") || n.equals("SMALLDATETIME")) {
			return typeDialect.getDateTimeType();
		}
		if (n.equals("BIT") || n.equals("BOOLEAN") || n.equals("BOOL")) {
			if (typeDialect instanceof SqlServerDialect) {
				return "BIT";
			}
			if (typeDialect instanceof OracleDialect) {
				return "NUMBER(1)";
			}
			return "BOOLEAN";
		}
		if (n.equals("BINARY") || n.equals("VARBINARY") || n.equals("BLOB") || n.equals("LONGVARBINARY")
				|| n.equals("IMAGE") || n.equals("BYTEA")) {
			return typeDialect.getBlobType();
		}
		if (n.equals("UUID") || n.equals("GUID") || n.equals("UNIQUEIDENTIFIER")) {
			String v = typeDialect.getVarcharType();
			int paren = v.indexOf('(');
			return (paren < 0 ? v : v.substring(0, paren)) + "(36)";
		}
		StringBuilder sb = new StringBuilder(name);
		if (!params.isEmpty()) {
			sb.append('(');
			for (int i = 0; i < params.size(); i++) {
				sb.append(i > 0 ? ", " : "").append(params.get(i));
			}
			sb.append(')');
		}
		return sb.toString();
	}

	/** The longest VARCHAR written; longer strings are written as the text type of the database. */
	private int varcharLimit() {
		if (typeDialect instanceof MySqlDialect) {
			return 255;
		}
		if (typeDialect instanceof SqlServerDialect) {
			return 4000;
		}
		if (typeDialect instanceof OracleDialect) {
			return 2000;
		}
		return 10485760;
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
		copy.typeDialect = typeDialect;
		copy.options.setCompact(options.isCompact());
		return copy;
	}
}
