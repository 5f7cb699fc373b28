package DortaVio;

/**
 * The wildcard of a select list: "*", or "table.*" for the columns of one table.
 */
public class SqlFunction extends Column {

	/** "*": all the columns. */
	public SqlFunction() {
		super("*", null, null);
	}

	/** "table.*": all the columns of a table. */
	public SqlFunction(TableRef2 table) {
		super("*", null, table);
	}

	/** The wildcard takes no alias. */
	@Override
	public boolean hasAlias() {
		return false;
	}

	@Override
	public Object clone() {
		return new SqlFunction(table);
	}

	@Override
	public String toSql() {
		if (table == null) {
			return "*";
		}
		return (table.hasAlias() ? quote(table.getAlias()) : table.getQuoted('[', ']')) + ".*";
	}
}
