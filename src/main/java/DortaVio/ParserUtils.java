package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsing helpers over the SQL tokens: dotted object names ("catalog.schema.table", with quoted
 * or bracketed parts) and the kinds of expression nodes.
 */
public class ParserUtils {
	/**
	 * Reads a dotted name from the tokens: its parts, without quotes or brackets, in order.
	 * @param ts tokens (positioned at the name)
	 * @return parts ("a.b.c" gives a, b, c)
	 * @throws SqlException when the tokens cannot be read
	 */
	public static String[] parseNameParts(TokenStream ts) throws SqlException {
		List<String> parts = new ArrayList<String>();
		Token token = ts.next();
		while (token != null && !token.isEnd()) {
			parts.add(StringUtils.unquote(token.text));
			Token next = ts.peek();
			if (next == null || !next.equals(Token.DOT)) {
				break;
			}
			ts.skip();
			token = ts.next();
		}
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Reads a table name from the tokens as catalog, schema and table: the parts of the dotted
	 * name aligned to the right, with null for the parts it leaves out.
	 * @param ts tokens
	 * @return catalog, schema and table
	 * @throws SqlException when the tokens cannot be read
	 */
	public static String[] parseQualifiedName(TokenStream ts) throws SqlException {
		String[] parts = parseNameParts(ts);
		String[] result = new String[3];
		int count = Math.min(parts.length, 3);
		for (int i = 0; i < count; i++) {
			result[3 - count + i] = parts[parts.length - count + i];
		}
		return result;
	}

	/** See {@link #parseQualifiedName(TokenStream)}. */
	public static String[] splitTableName(TokenStream ts) throws SqlException {
		return parseQualifiedName(ts);
	}

	/** See {@link #parseQualifiedName(TokenStream)}. */
	public static String[] parseTableName(TokenStream ts) throws SqlException {
		return parseQualifiedName(ts);
	}

	/** See {@link #parseQualifiedName(TokenStream)}. */
	public static String[] parseName(TokenStream ts) throws SqlException {
		return parseQualifiedName(ts);
	}

	/**
	 * Reads a table name in a dialect as catalog, schema and table (null for the parts left out).
	 * @param ts tokens
	 * @param dialect dialect, or null
	 * @return catalog, schema and table
	 * @throws SqlException on a syntax error
	 */
	public static String[] parseQualifiedName(TokenStream ts, DialectSupport dialect) throws SqlException {
		return new ParsedStatement.Parser(ts, dialect).parseQualifiedName();
	}

	/** Reads "[AS] alias" when it follows and gives it to the statement. */
	public static void parseAlias(JoinVisitable statement, TokenStream ts) throws SqlException {
		String alias = new ParsedStatement.Parser(ts, statement.getDialect()).parseAlias();
		if (alias != null) {
			statement.setAlias(alias);
		}
	}

	/** Reads "WITH name [= value], ..." when it follows: the options go to the statement's details. */
	@SuppressWarnings("unchecked")
	public static void parseOptions(ColumnMetaOptions statement, TokenStream ts) throws SqlException {
		if (!ts.accept("WITH")) {
			return;
		}
		java.util.Map<String, String> options = new ParsedStatement.Parser(ts, statement.getDialect()).parseOptions();
		statement.getDetails().putAll(options);
		if (statement instanceof JoinVisitable) {
			((JoinVisitable) statement).getOptions().putAll(options);
		}
	}

	/**
	 * Skips "IF [NOT] EXISTS" and the name of the object after CREATE TABLE, so that
	 * {@link TokenStream#position()} is where the definition starts.
	 * @param ts tokens
	 * @param flags parser flags of the dialect (not used by the standard syntax)
	 */
	public static void skipOption(TokenStream ts, Object flags) throws SqlException {
		if (ts.accept("IF")) {
			ts.accept("NOT");
			ts.expect("EXISTS");
		}
		new ParsedStatement.Parser(ts, null).parseQualifiedName();
	}

	/** Reads a whole query (SELECT with its UNION parts, ORDER BY and LIMIT) into a query builder. */
	public static QueryBuilder parseSelect(TokenStream ts, DialectSupport dialect) throws SqlException {
		return new ParsedStatement.Parser(ts, dialect).parseQuery();
	}

	/** Reads the items of a select list. */
	public static ColumnList<Column> parseSelectList(TokenStream ts, ColumnMetaOptions query) throws SqlException {
		return new ParsedStatement.Parser(ts, query.getDialect()).parseSelectList();
	}

	/** Reads "WHERE condition" when it follows, else gives null. */
	public static Expression parseWhere(TokenStream ts, ColumnMetaOptions query) throws SqlException {
		if (!ts.accept("WHERE")) {
			return null;
		}
		return new ParsedStatement.Parser(ts, query.getDialect()).parseConditionExpression();
	}

	/** Reads "GROUP BY expressions" when it follows. */
	public static void parseFilters(QueryBuilder query, TokenStream ts) throws SqlException {
		if (!ts.accept("GROUP")) {
			return;
		}
		ts.expect("BY");
		ParsedStatement.Parser parser = new ParsedStatement.Parser(ts, query.getDialect());
		ColumnList<AbstractSignatureNode> group = new ColumnList<AbstractSignatureNode>();
		do {
			AbstractSignatureNode item = parser.parseExpression();
			if (item instanceof Column) {
				((Column) item).setGroupItem(true);
			}
			group.add(item);
		} while (ts.accept(","));
		query.setGroupBy(group);
	}

	/** Reads the condition of HAVING (the keyword read already). */
	public static AbstractSignatureNode parseHaving(TokenStream ts, ColumnMetaOptions query) throws SqlException {
		return new ParsedStatement.Parser(ts, query.getDialect()).parseConditionExpression();
	}

	/** Reads ORDER BY, LIMIT and OFFSET when they follow. */
	public static void parseOrderBy(QueryBuilder query, TokenStream ts) throws SqlException {
		new ParsedStatement.Parser(ts, query.getDialect()).parseOrderAndLimit(query);
	}

	/**
	 * Whether the node is a literal value (a constant, not a parameter).
	 * @param node expression node
	 * @return true for a literal
	 */
	public static boolean isLiteral(AbstractSignatureNode node) {
		return node instanceof LiteralValue && !isParameter(node);
	}

	/**
	 * Whether the node is a parameter of the statement (a literal that names a parameter).
	 * @param node expression node
	 * @return true for a parameter
	 */
	public static boolean isParameter(AbstractSignatureNode node) {
		return node instanceof LiteralValue && ((LiteralValue) node).getParameterName() != null;
	}

	/**
	 * Whether the text names a user variable ("@name", not a system variable "@@name").
	 * @param value text
	 * @return true for a user variable
	 */
	public static boolean isUserVariable(String value) {
		return value != null && value.length() > 1 && value.charAt(0) == '@' && value.charAt(1) != '@';
	}

	/**
	 * Whether the node reads a variable: a parameter named "@name" or "@@name".
	 * @param node expression node
	 * @return true for a variable
	 */
	public static boolean isUserVariable(AbstractSignatureNode node) {
		return isParameter(node) && ((LiteralValue) node).getParameterName().startsWith("@");
	}
}
