package DortaVio;

/**
 * NULL as an item of a select list ("SELECT NULL AS x").
 */
public class SqlNullLiteral extends Column {

	public SqlNullLiteral(String alias) {
		super("NULL", alias, null);
	}

	/** NULL needs no row to be evaluated. */
	@Override
	public boolean isEmptyNode() {
		return true;
	}

	@Override
	public Range getOwner() {
		return new Range(DataType.NULL, null);
	}

	@Override
	public Object clone() {
		return new SqlNullLiteral(hasAlias() ? getAlias() : null);
	}

	@Override
	public String toSql() {
		return "NULL";
	}
}
