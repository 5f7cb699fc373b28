package DortaVio;

import java.sql.Types;

/**
 * The value of a select item of a CROSS APPLY query that maps neither to a
 * column of the base result nor to a table-valued function: always NULL.
 */
class NullColumnReader implements ValueProvider {

	private final Column column;

	public NullColumnReader(Column column) {
		this.column = column;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public Object evaluateAt(ResultSetWrapper resultSet, int type) throws Exception {
		return null;
	}

	@Override
	public String evaluateText(ResultSetWrapper resultSet) throws Exception {
		return null;
	}

	/** A nullable VARCHAR column with the item's name. */
	@Override
	public ColumnInfo2 getResult() throws Exception {
		String name = column.getAlias();
		return new ColumnMeta(-1, "", "", "", "", name, name, Types.VARCHAR, 0, 2000, 0, 0, false, false, false,
				true, true, false, false, null, null, null);
	}
}
