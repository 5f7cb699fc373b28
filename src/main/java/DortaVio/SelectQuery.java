package DortaVio;

/**
 * "INSERT INTO target (columns) SELECT ...": copies the rows of a query into a table.
 */
public class SelectQuery extends JoinVisitable {
	private JoinVisitable source;

	public SelectQuery(DialectSupport dialect) {
		super(dialect);
		this.type = StatementType.INSERT;
	}

	/** The table the rows go to. */
	public TableRef2 getTarget() {
		return tableRef;
	}

	public void setTarget(TableRef2 target) {
		setTable(target);
	}

	/** The query the rows come from. */
	public JoinVisitable getSource() {
		return source;
	}

	public void setSource(JoinVisitable source) {
		this.source = source;
	}

	@Override
	protected void copyFrom(JoinVisitable other) {
		super.copyFrom(other);
		if (other instanceof SelectQuery) {
			JoinVisitable s = ((SelectQuery) other).source;
			source = s == null ? null : (JoinVisitable) s.clone();
		}
	}

	/** The statement as SQL. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("INSERT INTO ").append(tableSql(tableRef));
		if (!columns.isEmpty()) {
			sb.append(" (");
			for (int i = 0; i < columns.size(); i++) {
				sb.append(i > 0 ? ", " : "").append(Column.quote(columns.get(i).getName()));
			}
			sb.append(')');
		}
		return sb.append(' ').append(source).toString();
	}
}
