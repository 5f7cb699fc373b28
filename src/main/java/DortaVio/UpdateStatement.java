package DortaVio;

/**
 * An UPDATE statement: the target table, the columns set with their values, the optional FROM
 * table with a join, WHERE, ORDER BY and LIMIT.
 */
public class UpdateStatement extends JoinVisitable {
	private TableRef2 from;
	private JoinItem join;
	private ColumnList<OrderItem> orderBy = new ColumnList<OrderItem>();
	private int limit = -1;

	public UpdateStatement(DialectSupport dialect) {
		super(dialect);
		this.type = StatementType.UPDATE;
	}

	/** The table updated. */
	public TableRef2 getTarget() {
		return tableRef;
	}

	/** The alias of the table updated, else its name. */
	public String getAlias() {
		if (tableRef == null) {
			return null;
		}
		return tableRef.hasAlias() ? tableRef.getAlias() : tableRef.getName();
	}

	/** The columns set, each with its value. */
	public ColumnList<Column> getAssignments() {
		return columns;
	}

	/** The columns set (see {@link #getAssignments()}). */
	public ColumnList<Column> getColumnList() {
		return columns;
	}

	/** The values the columns are set to, as columns. */
	public ParsedStatement.ValuesClause getSetClause() {
		ColumnList<AbstractSignatureNode> values = new ColumnList<AbstractSignatureNode>();
		for (Column c : columns) {
			values.add(c.getValue());
		}
		return new ParsedStatement.ValuesClause(values, getTarget());
	}

	/** The table the rows to update are read from: the FROM table, or the updated table. */
	public TableRef2 getFrom() {
		return from != null ? from : getTarget();
	}

	/** The FROM table of "UPDATE ... SET ... FROM", or null. */
	public TableRef2 getFromTable() {
		return from;
	}

	public void setFromTable(TableRef2 from) {
		this.from = from;
	}

	/** The join of the FROM table, or null. */
	public JoinItem getJoin() {
		return join;
	}

	public void setJoin(JoinItem join) {
		this.join = join;
	}

	public ColumnList<OrderItem> getOrderBy() {
		return orderBy;
	}

	/** The LIMIT count, or -1. */
	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	protected void copyFrom(JoinVisitable other) {
		super.copyFrom(other);
		if (other instanceof UpdateStatement) {
			UpdateStatement o = (UpdateStatement) other;
			from = o.from;
			join = o.join;
			orderBy = new ColumnList<OrderItem>(o.orderBy);
			limit = o.limit;
		}
	}

	/** The UPDATE statement as SQL. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("UPDATE ").append(tableSql(tableRef)).append(" SET ");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			Column c = columns.get(i);
			sb.append(Column.quote(c.getName())).append(" = ").append(Column.sqlOf(c.getValue()));
		}
		if (from != null) {
			sb.append(" FROM ").append(tableSql(from));
			if (join != null) {
				sb.append(' ').append(join.toString());
			}
		}
		if (where != null) {
			sb.append(" WHERE ").append(Column.sqlOf(where));
		}
		if (!orderBy.isEmpty()) {
			sb.append(" ORDER BY ");
			for (int i = 0; i < orderBy.size(); i++) {
				sb.append(i > 0 ? ", " : "").append(orderBy.get(i).toString());
			}
		}
		if (limit >= 0) {
			sb.append(" LIMIT ").append(limit);
		}
		return sb.toString();
	}
}
