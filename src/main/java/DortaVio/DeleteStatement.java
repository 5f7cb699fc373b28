package DortaVio;

/**
 * A DELETE statement: the table rows are deleted from, an optional join and WHERE.
 */
public class DeleteStatement extends JoinVisitable {
	private JoinItem join;

	public DeleteStatement(DialectSupport dialect) {
		super(dialect);
		this.type = StatementType.DELETE;
	}

	/** The join of the table, or null. */
	/** A DELETE sets no values: an empty list. */
	public ParsedStatement.ValuesClause getSetClause() {
		return new ParsedStatement.ValuesClause(new ColumnList<AbstractSignatureNode>(), tableRef);
	}

	public JoinItem getJoin() {
		return join;
	}

	public void setJoin(JoinItem join) {
		this.join = join;
	}

	/** The DELETE statement as SQL. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(type == StatementType.GETDELETED ? "GETDELETED FROM " : "DELETE FROM ")
				.append(tableSql(tableRef));
		if (join != null) {
			sb.append(' ').append(join.toString());
		}
		if (where != null) {
			sb.append(" WHERE ").append(Column.sqlOf(where));
		}
		return sb.toString();
	}
}
