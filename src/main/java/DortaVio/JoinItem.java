package DortaVio;

/**
 * A join of a FROM clause: the kind of join, the table joined and the ON condition.
 */
public class JoinItem implements Node {
	private final JoinType type;
	private TableRef2 table;
	private final Expression condition;

	public JoinItem(JoinType type, TableRef2 table, Expression condition) {
		this.type = type;
		this.table = table;
		this.condition = condition;
	}

	public JoinType getType() {
		return type;
	}

	/** The table joined. */
	public TableRef2 getTable() {
		return table;
	}

	public void setTable(TableRef2 table) {
		this.table = table;
	}

	/** See {@link #getTable()}. */
	public TableRef2 getTableRef() {
		return table;
	}

	/** The ON condition, or null (CROSS JOIN). */
	public Expression getCondition() {
		return condition;
	}

	@Override
	public Object clone() {
		return new JoinItem(type, table, condition == null ? null : (Expression) condition.clone());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(type == JoinType.NONE ? "," : type.getSql());
		sb.append(' ').append(JoinVisitable.tableSql(table));
		if (condition != null) {
			sb.append(" ON ").append(Column.sqlOf(condition));
		}
		return sb.toString();
	}
}
