package DortaVio;

/**
 * GETDELETED FROM table [WHERE ...]: the rows deleted at the source since a time, which a
 * CACHE statement removes from the cache table.
 */
public class DeleteClause extends JoinVisitable {
	public DeleteClause(DialectSupport dialect) {
		super(dialect);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("GETDELETED FROM ").append(tableSql(getTable()));
		if (getWhere() != null) {
			sb.append(" WHERE ").append(getWhere());
		}
		return sb.toString();
	}
}
