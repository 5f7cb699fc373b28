package DortaVio;

/**
 * An item of ORDER BY: the expression sorted on and the direction.
 */
public class OrderItem implements Node {
	private final AbstractSignatureNode expression;
	private final boolean descending;

	public OrderItem(AbstractSignatureNode expression, boolean descending) {
		this.expression = expression;
		this.descending = descending;
	}

	/** The expression sorted on. */
	public AbstractSignatureNode getExpression() {
		return expression;
	}

	/** See {@link #getExpression()}. */
	public AbstractSignatureNode getOperand() {
		return expression;
	}

	/** Whether the order is descending. */
	public boolean isDescending() {
		return descending;
	}

	/** The direction of the order. */
	public OrderDirection getDirection() {
		return descending ? OrderDirection.Desc : OrderDirection.Asc;
	}

	@Override
	public Object clone() {
		return new OrderItem((AbstractSignatureNode) expression.clone(), descending);
	}

	@Override
	public String toString() {
		return Column.sqlOf(expression) + (descending ? " DESC" : " ASC");
	}
}
