package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A comparison of two operands: "a = b", "a LIKE b ESCAPE c", "a IN (...)", "a IS NULL".
 * The modifier is the quantifier of a comparison with a sub-query (ANY, ALL, SOME).
 */
public class BinaryPredicate extends Expression {
	private final AbstractSignatureNode left;
	private final ComparisonOperator operator;
	private final String modifier;
	private final AbstractSignatureNode right;
	private final AbstractSignatureNode escape;

	public BinaryPredicate(AbstractSignatureNode left, ComparisonOperator operator, AbstractSignatureNode right) {
		this(left, operator, null, right, null);
	}

	public BinaryPredicate(AbstractSignatureNode left, ComparisonOperator operator, String modifier,
			AbstractSignatureNode right) {
		this(left, operator, modifier, right, null);
	}

	public BinaryPredicate(AbstractSignatureNode left, ComparisonOperator operator, String modifier,
			AbstractSignatureNode right, AbstractSignatureNode escape) {
		this.left = left;
		this.operator = operator;
		this.modifier = modifier;
		this.right = right;
		this.escape = escape;
	}

	public AbstractSignatureNode getLeft() {
		return left;
	}

	public AbstractSignatureNode getRight() {
		return right;
	}

	/** See {@link #getLeft()}. */
	public AbstractSignatureNode getLeftValue() {
		return left;
	}

	/** See {@link #getRight()}. */
	public AbstractSignatureNode getRightValue() {
		return right;
	}

	/** The SQL text of the comparison. */
	public String getStatement() {
		return toString();
	}

	/**
	 * The value a truth test stands for: for "v = TRUE", which a condition made of a plain value v
	 * is read as, the value v; any other comparison is its own operand.
	 */
	public AbstractSignatureNode getOperand() {
		if (operator == ComparisonOperator.EQUAL && modifier == null && escape == null && right instanceof LiteralValue
				&& ((LiteralValue) right).getType() == DataType.BOOLEAN && !((LiteralValue) right).isParameter()
				&& "true".equalsIgnoreCase(((LiteralValue) right).getValue())) {
			return left;
		}
		return this;
	}

	public ComparisonOperator getOperator() {
		return operator;
	}

	/** The quantifier (ANY, ALL, SOME), or null. */
	public String getModifier() {
		return modifier;
	}

	/** See {@link #getModifier()}. */
	public String getQualifier() {
		return modifier;
	}

	/** See {@link #getModifier()}. */
	public String getKeyword() {
		return modifier;
	}

	/** See {@link #getModifier()}. */
	public String getExtra() {
		return modifier;
	}

	/** The ESCAPE character of LIKE, or null. */
	public AbstractSignatureNode getEscape() {
		return escape;
	}

	/** See {@link #getEscape()}. */
	public AbstractSignatureNode getOption() {
		return escape;
	}

	/** See {@link #getEscape()}. */
	public AbstractSignatureNode getExtra2() {
		return escape;
	}

	@Override
	public List<AbstractSignatureNode> children() {
		List<AbstractSignatureNode> list = new ArrayList<AbstractSignatureNode>();
		list.add(left);
		if (right != null) {
			list.add(right);
		}
		return list;
	}

	@Override
	public Object clone() {
		return new BinaryPredicate(left == null ? null : (AbstractSignatureNode) left.clone(), operator, modifier,
				right == null ? null : (AbstractSignatureNode) right.clone(),
				escape == null ? null : (AbstractSignatureNode) escape.clone());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(Column.sqlOf(left)).append(' ').append(operator.getSql()).append(' ');
		if (modifier != null) {
			sb.append(modifier).append(' ');
		}
		sb.append(Column.sqlOf(right));
		if (escape != null) {
			sb.append(" ESCAPE ").append(Column.sqlOf(escape));
		}
		return sb.toString();
	}
}
