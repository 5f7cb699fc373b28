package DortaVio;

import java.util.List;

/**
 * A function call: the function name, its arguments and DISTINCT (for aggregates). CASE is a
 * call of the function "CASE" whose arguments are the selector (or null), each WHEN condition
 * followed by its THEN value, and the ELSE value last when there is one.
 */
public class ColumnSpec2 extends Column {
	private ColumnList<AbstractSignatureNode> arguments;
	private boolean distinct;
	private Boolean function;

	public ColumnSpec2(String name, ColumnList<?> arguments) {
		this(name, null, arguments);
	}

	public ColumnSpec2(String name, String alias, ColumnList<?> arguments) {
		super(name, alias, null);
		this.arguments = new ColumnList<AbstractSignatureNode>();
		if (arguments != null) {
			for (Object o : arguments) {
				this.arguments.add((AbstractSignatureNode) o);
			}
		}
	}

	/**
	 * A call with an alias, telling whether it is a call of a named function and whether
	 * DISTINCT was given.
	 */
	public ColumnSpec2(String name, String alias, ColumnList<?> arguments, boolean function, boolean distinct) {
		this(name, alias, arguments);
		this.function = function;
		this.distinct = distinct;
	}

	public ColumnSpec2(String name, AbstractSignatureNode... arguments) {
		super(name, null, null);
		this.arguments = new ColumnList<AbstractSignatureNode>();
		for (AbstractSignatureNode a : arguments) {
			if (a != null) {
				this.arguments.add(a);
			}
		}
	}

	/** The function name. */
	public String getFunctionName() {
		return name;
	}

	/** The arguments. */
	public ColumnList<AbstractSignatureNode> getArguments() {
		return arguments;
	}

	/** See {@link #getArguments()}. */
	public ColumnList<AbstractSignatureNode> getParameters() {
		return arguments;
	}

	private AbstractSignatureNode argument(int i) {
		return i < arguments.size() ? arguments.get(i) : null;
	}

	/** The first argument, or null. */
	public AbstractSignatureNode getArg1() {
		return argument(0);
	}

	/** The second argument, or null. */
	public AbstractSignatureNode getArg2() {
		return argument(1);
	}

	/** The third argument, or null. */
	public AbstractSignatureNode getArg3() {
		return argument(2);
	}

	/** The fourth argument, or null. */
	public AbstractSignatureNode getArg4() {
		return argument(3);
	}

	/** Whether DISTINCT was given (COUNT(DISTINCT x)). */
	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	/** Whether this is an operation: EXPR with the operator and two operands. */
	public boolean isOperation() {
		return ExpressionFunction.EXPRESSION_NAME.equalsIgnoreCase(name) && arguments.size() == 3
				&& arguments.get(0) instanceof LiteralValue && !((LiteralValue) arguments.get(0)).isParameter();
	}

	/** Whether this is a call of a named function (not CASE, not an operation). */
	public boolean isFunction() {
		return function != null ? function.booleanValue() : !isCase() && !isOperation();
	}

	/** Whether this is a CASE expression. */
	public boolean isCase() {
		return "CASE".equalsIgnoreCase(name);
	}

	@Override
	public List<AbstractSignatureNode> children() {
		List<AbstractSignatureNode> list = new ColumnList<AbstractSignatureNode>();
		for (AbstractSignatureNode a : arguments) {
			if (a != null) {
				list.add(a);
			}
		}
		return list;
	}

	/** A function call can be evaluated on its own when all its arguments can. */
	@Override
	public boolean isEmptyNode() {
		return false;
	}

	/** Adds an argument. */
	@Override
	protected void attachChild(AbstractSignatureNode node) {
		arguments.add(node);
	}

	@Override
	public Object clone() {
		ColumnList<AbstractSignatureNode> args = new ColumnList<AbstractSignatureNode>();
		for (AbstractSignatureNode a : arguments) {
			args.add(a == null ? null : (AbstractSignatureNode) a.clone());
		}
		ColumnSpec2 c = new ColumnSpec2(name, alias, args);
		c.table = table;
		c.distinct = distinct;
		c.function = function;
		c.groupItem = groupItem;
		return c;
	}

	@Override
	public String toSql() {
		StringBuilder sb = new StringBuilder();
		if (isCase()) {
			sb.append("CASE");
			if (!arguments.isEmpty() && arguments.get(0) != null) {
				sb.append(' ').append(sqlOf(arguments.get(0)));
			}
			int i = 1;
			for (; i + 1 < arguments.size(); i += 2) {
				sb.append(" WHEN ").append(sqlOf(arguments.get(i)));
				sb.append(" THEN ").append(sqlOf(arguments.get(i + 1)));
			}
			if (i < arguments.size()) {
				sb.append(" ELSE ").append(sqlOf(arguments.get(i)));
			}
			return sb.append(" END").toString();
		}
		if (isOperation()) {
			// EXPR('op', left, right) is the operation written between its operands
			return "(" + sqlOf(arguments.get(1)) + " " + ((LiteralValue) arguments.get(0)).getValue() + " "
					+ sqlOf(arguments.get(2)) + ")";
		}
		if (arguments.size() == 2 && arguments.get(1) instanceof LiteralValue
				&& ("CAST".equalsIgnoreCase(name) || "TRY_CAST".equalsIgnoreCase(name))) {
			return name + "(" + sqlOf(arguments.get(0)) + " AS " + ((LiteralValue) arguments.get(1)).getValue() + ")";
		}
		sb.append(name).append('(');
		if (distinct) {
			sb.append("DISTINCT ");
		}
		for (int i = 0; i < arguments.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(sqlOf(arguments.get(i)));
		}
		return sb.append(')').toString();
	}
}
