package DortaVio;

import java.util.List;

/**
 * A pseudo column of a query (for example _ROW_NUMBER_): a column the
 * engine computes for each row rather than reads.
 */
abstract class PseudoColumn extends RowSetBase {

	private final String pseudoName;
	private StatusFlags source;
	private AbstractDataColumn selector;

	protected PseudoColumn(ColumnSpec2 column, String pseudoName, Condition condition) {
		super(column, pseudoName, condition);
		this.pseudoName = pseudoName;
	}

	/** Sets the column the value comes from (null when computed) and the selector that gives it. */
	protected void setNodes(StatusFlags source, AbstractDataColumn selector) {
		this.source = source;
		this.selector = selector;
	}

	/** The column the value comes from, or null when the engine computes it. */
	public StatusFlags getSource() {
		return source;
	}

	public AbstractDataColumn getSelector() {
		return selector;
	}

	/** The name of the pseudo column. */
	public String getColumnName() {
		return pseudoName;
	}

	/** The label of the result column: the alias of the item. */
	public String getColumnLabel() {
		String n = getName();
		return n == null ? pseudoName : n;
	}

	/** The metadata of the result column. */
	protected abstract ColumnInfo createSelect(PushdownContext context) throws Exception;

	/** The value of the first row of a group, given the group's attributes. */
	protected abstract JsonKey firstRowOf(List<JsonKey> values, Object attributes) throws Exception;

	/** The value of the first row of a group. */
	protected abstract JsonKey firstRow(List<JsonKey> values) throws Exception;

	public abstract void setRowNumber(int number);

	public abstract int getRowNumber();

	@Override
	protected ColumnInfo2 buildTable(PushdownContext context) throws Exception {
		ColumnInfo c = createSelect(context);
		if (c instanceof ColumnInfo2)
			return (ColumnInfo2) c;
		return new ColumnMeta(-1, c.getCatalog(), c.getSchema(), c.getTable(), "", getColumnName(), getColumnLabel(),
				c.getDataType(), 0, 0, 0, c.getScale(), false, false, false, true, true, false, false, null, null, null);
	}

	/** The value for a row: the row number when the engine computes it. */
	@Override
	protected JsonKey evaluateRows(RowBuilder row) throws Exception {
		if (source != null)
			return source.evaluate(row);
		return new ColumnValue(Integer.valueOf(getRowNumber()), java.sql.Types.INTEGER);
	}
}
