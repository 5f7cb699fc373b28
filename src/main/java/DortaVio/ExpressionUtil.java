package DortaVio;

/**
 * Helpers over condition expressions.
 */
public final class ExpressionUtil {

	private ExpressionUtil() {
	}

	/** The AND of two conditions (either may be null). */
	public static AbstractSignatureNode combine(AbstractSignatureNode a, AbstractSignatureNode b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		return new LogicalExpr(a, LogicalOp.And, b);
	}

	/**
	 * The expression with the nodes the matcher matches replaced, rebuilding
	 * only the nodes whose operands changed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static AbstractSignatureNode transform(AbstractSignatureNode node, AbstractSignatureNode parent,
			NodeMatcher matcher) {
		if (node == null)
			return null;
		if (matcher.matches(node, parent))
			return (AbstractSignatureNode) matcher.replace(node, parent);
		if (node instanceof LogicalExpr) {
			LogicalExpr l = (LogicalExpr) node;
			AbstractSignatureNode left = transform(l.getLeft(), node, matcher);
			AbstractSignatureNode right = transform(l.getRight(), node, matcher);
			return left == l.getLeft() && right == l.getRight() ? node : new LogicalExpr(left, l.getOperator(), right);
		}
		if (node instanceof BinaryPredicate) {
			BinaryPredicate b = (BinaryPredicate) node;
			AbstractSignatureNode left = transform(b.getLeft(), node, matcher);
			AbstractSignatureNode right = transform(b.getRight(), node, matcher);
			return left == b.getLeft() && right == b.getRight() ? node : new BinaryPredicate(left, b.getOperator(), right);
		}
		if (node instanceof NegatedBooleanExpression) {
			NegatedBooleanExpression n = (NegatedBooleanExpression) node;
			AbstractSignatureNode inner = transform(n.getInner(), node, matcher);
			return inner == n.getInner() ? node : new NegatedBooleanExpression(inner);
		}
		return node;
	}
}
