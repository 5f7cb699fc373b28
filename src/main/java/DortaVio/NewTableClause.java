package DortaVio;

/**
 * The new name of a table in a rename.
 */
public class NewTableClause {
	private final TableRef2 table;

	public NewTableClause(TableRef2 table) {
		this.table = table;
	}

	public TableRef2 getTable() {
		return table;
	}

	@Override
	public String toString() {
		return IdentifierQuoter.DEFAULT.quote(table.getName());
	}
}
