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
}
