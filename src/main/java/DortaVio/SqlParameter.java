package DortaVio;

/**
 * A computed item of a select list: an expression (arithmetic, a condition, a sub-query) with
 * the alias of the column.
 */
public class SqlParameter extends Column {
	private final AbstractSignatureNode expression;

	public SqlParameter(AbstractSignatureNode expression) {
		this(null, expression);
	}

	public SqlParameter(String alias, AbstractSignatureNode expression) {
		super(alias != null ? alias : Column.sqlOf(expression), alias, null);
		this.expression = expression;
	}

	/** The expression. */
	@Override
	public AbstractSignatureNode getExpression() {
		return expression;
	}

	/** See {@link #getExpression()}. */
	@Override
	public AbstractSignatureNode getValue() {
		return expression;
	}

	/** See {@link #getExpression()}. */
	public AbstractSignatureNode getCondition() {
		return expression;
	}

	@Override
	public boolean isEmptyNode() {
		return expression.isEmptyNode();
	}

	@Override
	public Range getOwner() {
		return expression.getOwner();
	}

	@Override
	public Object clone() {
		return new SqlParameter(alias, (AbstractSignatureNode) expression.clone());
	}

	@Override
	public String toSql() {
		String sql = sqlOf(expression);
		return expression instanceof Expression && !(expression instanceof RowExpression) ? "(" + sql + ")" : sql;
	}
}
