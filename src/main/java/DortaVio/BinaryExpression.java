package DortaVio;

/**
 * An operator with two operands in an expression (a + b, a || b...).
 */
public class BinaryExpression extends AbstractSignatureNode {

	private final AbstractSignatureNode left;
	private final OperatorType operator;
	private final AbstractSignatureNode right;

	public BinaryExpression(AbstractSignatureNode left, OperatorType operator, AbstractSignatureNode right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public OperatorType getOperator() {
		return operator;
	}

	public AbstractSignatureNode getLeft() {
		return left;
	}

	public AbstractSignatureNode getRight() {
		return right;
	}

	/** Constant when both operands are. */
	@Override
	public boolean isEmptyNode() {
		return left.isEmptyNode() && right.isEmptyNode();
	}

	/** The value of the operator over the values of the operands. */
	@Override
	public Range getOwner() {
		try {
			return OperatorEvaluator.apply(operator, left.getOwner(), right.getOwner());
		} catch (Exception e) {
			return new Range(DataType.NULL, null);
		}
	}

	@Override
	public Object clone() {
		return new BinaryExpression((AbstractSignatureNode) left.clone(), operator, (AbstractSignatureNode) right.clone());
	}

	@Override
	protected void attachChild(AbstractSignatureNode node) {
		throw new IllegalStateException("The operands of an operator are fixed");
	}

	@Override
	public String toString() {
		return left + " " + operator.getSql() + " " + right;
	}
}
