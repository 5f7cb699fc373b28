package DortaVio;

/**
 * The wildcard: "*" in a select list or in COUNT(*), or "table.*" for the columns of one table.
 */
public class SqlFunction extends ColumnRef {

	/** "*": all the columns. */
	public SqlFunction() {
		super("*");
	}

	/** "table.*": all the columns of a table. */
	public SqlFunction(TableName table) {
		super(table, "*");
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
		return qualifierSql(table) + ".*";
	}
}
