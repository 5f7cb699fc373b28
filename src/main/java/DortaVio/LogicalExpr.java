package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalExpr extends Expression {
	private final AbstractSignatureNode left;
	private final LogicalOp operator;
	private final AbstractSignatureNode right;

	public LogicalExpr(AbstractSignatureNode left, LogicalOp operator, AbstractSignatureNode right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public AbstractSignatureNode getLeft() {
		return left;
	}

	public AbstractSignatureNode getRight() {
		return right;
	}

	public LogicalOp getOperator() {
		return operator;
	}

	@Override
	public List<AbstractSignatureNode> children() {
		List<AbstractSignatureNode> list = new ArrayList<AbstractSignatureNode>();
		list.add(left);
		list.add(right);
		return list;
	}

	@Override
	public Object clone() {
		return new LogicalExpr((AbstractSignatureNode) left.clone(), operator, (AbstractSignatureNode) right.clone());
	}

	@Override
	public String toString() {
		return operand(left) + (operator == LogicalOp.Or ? " OR " : " AND ") + operand(right);
	}

	private String operand(AbstractSignatureNode node) {
		String sql = Column.sqlOf(node);
		if (node instanceof LogicalExpr && ((LogicalExpr) node).operator != operator) {
			return "(" + sql + ")";
		}
		return sql;
	}
}
