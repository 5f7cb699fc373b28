package DortaVio;

/**
 * A constant in a select list ("SELECT 1 AS one", "SELECT @@version"): the literal with the
 * alias of the column.
 */
public class SqlSubquery extends Column {
	private final AbstractSignatureNode operand;

	public SqlSubquery(String alias, AbstractSignatureNode operand) {
		super(alias != null ? alias : Column.sqlOf(operand), alias, null);
		this.operand = operand;
	}

	/** The literal. */
	public AbstractSignatureNode getOperand() {
		return operand;
	}

	/** See {@link #getOperand()}. */
	@Override
	public AbstractSignatureNode getValue() {
		return operand;
	}

	/** A constant can be evaluated on its own. */
	@Override
	public boolean isEmptyNode() {
		return operand.isEmptyNode();
	}

	@Override
	public Range getOwner() {
		return operand.getOwner();
	}

	@Override
	public Object clone() {
		return new SqlSubquery(alias, (AbstractSignatureNode) operand.clone());
	}

	@Override
	public String toSql() {
		return sqlOf(operand);
	}
}
