package DortaVio;

import java.sql.Types;

/**
 * A node of a calculator expression, as given to EXPR('...'): numbers, strings, the fields of a
 * record ($1, $2 ...), parentheses, unary - ! ~, * / %, + - (+ joins strings), comparisons,
 * && and ||. {@link #parse(String)} reads the text; evaluation gives a Double for arithmetic,
 * 1 or 0 for comparisons and logic, a String for text, and "#Error!" for operands of the wrong
 * kind.
 */
abstract class ExpressionNode {
	/** The kind of value the node gives (java.sql.Types). */
	protected final int resultType;

	protected ExpressionNode(int resultType) {
		this.resultType = resultType;
	}

	/**
	 * Evaluates the node.
	 * @param records the record the fields $1, $2 ... are read from (null when there is none)
	 * @return the value
	 * @throws EvaluationException when a field is missing
	 */
	protected abstract Object evaluate(String[] records) throws EvaluationException;

	/** The number of record fields the expression reads (the highest $n). */
	public abstract int getArity();

	/** Whether the node gives text. */
	protected boolean isStringType() {
		return resultType == Types.VARCHAR;
	}

	/** Whether the value is a number or text that reads as one. */
	protected static boolean isNumeric(Object value) {
		if (value instanceof Number) {
			return true;
		}
		if (value instanceof String) {
			try {
				Double.parseDouble(((String) value).trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	/** The value as a number (call only when {@link #isNumeric(Object)}). */
	protected static double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return Double.parseDouble(((String) value).trim());
	}

	/**
	 * Reads a calculator expression.
	 * @param expr text
	 * @return the root node
	 * @throws EvaluationException on a syntax error, with its position (1-based)
	 */
	public static ExpressionNode parse(String expr) throws EvaluationException {
		Reader r = new Reader(expr);
		ExpressionNode node = r.parseOr();
		r.skipSpace();
		if (r.pos < expr.length()) {
			throw new EvaluationException("Unexpected '" + expr.charAt(r.pos) + "'.", r.pos + 1);
		}
		return node;
	}

	/** The recursive-descent reader of the calculator syntax. */
	private static final class Reader {
		private final String text;
		int pos;

		Reader(String text) {
			this.text = text;
		}

		void skipSpace() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		private boolean take(String op) {
			skipSpace();
			if (text.startsWith(op, pos)) {
				pos += op.length();
				return true;
			}
			return false;
		}

		private boolean takeWord(String word) {
			skipSpace();
			int end = pos + word.length();
			if (text.regionMatches(true, pos, word, 0, word.length())
					&& (end >= text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
				pos = end;
				return true;
			}
			return false;
		}

		ExpressionNode parseOr() throws EvaluationException {
			ExpressionNode left = parseAnd();
			while (take("||") || takeWord("OR")) {
				left = new Binary(Binary.OR, left, parseAnd());
			}
			return left;
		}

		private ExpressionNode parseAnd() throws EvaluationException {
			ExpressionNode left = parseComparison();
			while (take("&&") || takeWord("AND")) {
				left = new Binary(Binary.AND, left, parseComparison());
			}
			return left;
		}

		private ExpressionNode parseComparison() throws EvaluationException {
			ExpressionNode left = parseAdditive();
			while (true) {
				int op;
				if (take("==") || take("=")) {
					op = Binary.EQ;
				} else if (take("!=") || take("<>")) {
					op = Binary.NE;
				} else if (take("<=")) {
					op = Binary.LE;
				} else if (take(">=")) {
					op = Binary.GE;
				} else if (take("<")) {
					op = Binary.LT;
				} else if (take(">")) {
					op = Binary.GT;
				} else {
					return left;
				}
				left = new Binary(op, left, parseAdditive());
			}
		}

		private ExpressionNode parseAdditive() throws EvaluationException {
			ExpressionNode left = parseMultiplicative();
			while (true) {
				if (take("+")) {
					left = new Binary(Binary.ADD, left, parseMultiplicative());
				} else if (take("-")) {
					left = new Binary(Binary.SUB, left, parseMultiplicative());
				} else {
					return left;
				}
			}
		}

		private ExpressionNode parseMultiplicative() throws EvaluationException {
			ExpressionNode left = parseUnary();
			while (true) {
				if (take("*")) {
					left = new Binary(Binary.MUL, left, parseUnary());
				} else if (take("/")) {
					left = new Binary(Binary.DIV, left, parseUnary());
				} else if (take("%")) {
					left = new Binary(Binary.MOD, left, parseUnary());
				} else {
					return left;
				}
			}
		}

		private ExpressionNode parseUnary() throws EvaluationException {
			if (take("-")) {
				return new UnaryExpression(11, parseUnary(), Types.DOUBLE);
			}
			if (take("+")) {
				return parseUnary();
			}
			if (take("!") || takeWord("NOT")) {
				return new UnaryExpression(12, parseUnary(), Types.INTEGER);
			}
			if (take("~")) {
				return new UnaryExpression(13, parseUnary(), Types.INTEGER);
			}
			return parsePrimary();
		}

		private ExpressionNode parsePrimary() throws EvaluationException {
			skipSpace();
			if (pos >= text.length()) {
				throw new EvaluationException("The expression ended early.", pos + 1);
			}
			char c = text.charAt(pos);
			if (c == '(') {
				pos++;
				ExpressionNode inner = parseOr();
				if (!take(")")) {
					throw new EvaluationException("Expected ')'.", pos + 1);
				}
				return inner;
			}
			if (c == '\'' || c == '"') {
				int start = pos;
				StringBuilder sb = new StringBuilder();
				pos++;
				while (pos < text.length()) {
					char d = text.charAt(pos++);
					if (d == c) {
						if (pos < text.length() && text.charAt(pos) == c) {
							sb.append(c);
							pos++;
							continue;
						}
						return new Constant(sb.toString(), Types.VARCHAR);
					}
					sb.append(d);
				}
				throw new EvaluationException("Unterminated string.", start + 1);
			}
			if (c == '$') {
				int start = ++pos;
				while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
					pos++;
				}
				if (start == pos) {
					throw new EvaluationException("Expected a field number after '$'.", pos + 1);
				}
				return new Field(Integer.parseInt(text.substring(start, pos)), start);
			}
			if (Character.isDigit(c) || c == '.') {
				int start = pos;
				while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
					pos++;
				}
				if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
					pos++;
					if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
						pos++;
					}
					while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
						pos++;
					}
				}
				try {
					return new Constant(Double.valueOf(text.substring(start, pos)), Types.DOUBLE);
				} catch (NumberFormatException e) {
					throw new EvaluationException("Invalid number.", start + 1);
				}
			}
			if (takeWord("true")) {
				return new Constant(Integer.valueOf(1), Types.INTEGER);
			}
			if (takeWord("false")) {
				return new Constant(Integer.valueOf(0), Types.INTEGER);
			}
			throw new EvaluationException("Unexpected '" + c + "'.", pos + 1);
		}
	}

	/** A number or string. */
	private static final class Constant extends ExpressionNode {
		private final Object value;

		Constant(Object value, int type) {
			super(type);
			this.value = value;
		}

		@Override
		protected Object evaluate(String[] records) {
			return value;
		}

		@Override
		public int getArity() {
			return 0;
		}
	}

	/** A field of the record: $1 is the first. */
	private static final class Field extends ExpressionNode {
		private final int index;
		private final int position;

		Field(int index, int position) {
			super(Types.VARCHAR);
			this.index = index;
			this.position = position;
		}

		@Override
		protected Object evaluate(String[] records) throws EvaluationException {
			if (records == null || index < 1 || index > records.length) {
				throw new EvaluationException("There is no field $" + index + ".", position);
			}
			return records[index - 1];
		}

		@Override
		public int getArity() {
			return index;
		}
	}

	/** An operation of two operands. */
	private static final class Binary extends ExpressionNode {
		static final int ADD = 1, SUB = 2, MUL = 3, DIV = 4, MOD = 5, EQ = 6, NE = 7, LT = 8, LE = 9, GT = 10,
				GE = 14, AND = 15, OR = 16;

		private final int op;
		private final ExpressionNode left;
		private final ExpressionNode right;

		Binary(int op, ExpressionNode left, ExpressionNode right) {
			super(op <= MOD ? (op == ADD && (left.isStringType() || right.isStringType()) ? Types.VARCHAR : Types.DOUBLE)
					: Types.INTEGER);
			this.op = op;
			this.left = left;
			this.right = right;
		}

		@Override
		protected Object evaluate(String[] records) throws EvaluationException {
			Object a = left.evaluate(records);
			Object b = right.evaluate(records);
			boolean numbers = isNumeric(a) && isNumeric(b);
			switch (op) {
			case ADD:
				if (numbers && !(a instanceof String && left.isStringType() && b instanceof String)) {
					return toDouble(a) + toDouble(b);
				}
				return (a == null ? "" : String.valueOf(a)) + (b == null ? "" : String.valueOf(b));
			case SUB:
			case MUL:
			case DIV:
			case MOD:
				if (!numbers) {
					return "#Error!";
				}
				double x = toDouble(a);
				double y = toDouble(b);
				if (op == SUB) {
					return x - y;
				}
				if (op == MUL) {
					return x * y;
				}
				if (y == 0) {
					return "#Error!";
				}
				return op == DIV ? x / y : x % y;
			case AND:
				return Integer.valueOf(truth(a) && truth(b) ? 1 : 0);
			case OR:
				return Integer.valueOf(truth(a) || truth(b) ? 1 : 0);
			default:
				int cmp;
				if (numbers) {
					cmp = Double.compare(toDouble(a), toDouble(b));
				} else {
					cmp = String.valueOf(a).compareTo(String.valueOf(b));
				}
				boolean result;
				switch (op) {
				case EQ:
					result = cmp == 0;
					break;
				case NE:
					result = cmp != 0;
					break;
				case LT:
					result = cmp < 0;
					break;
				case LE:
					result = cmp <= 0;
					break;
				case GT:
					result = cmp > 0;
					break;
				default:
					result = cmp >= 0;
					break;
				}
				return Integer.valueOf(result ? 1 : 0);
			}
		}

		private static boolean truth(Object v) {
			if (isNumeric(v)) {
				return toDouble(v) != 0;
			}
			return v != null && "true".equalsIgnoreCase(String.valueOf(v));
		}

		@Override
		public int getArity() {
			return Math.max(left.getArity(), right.getArity());
		}
	}
}
