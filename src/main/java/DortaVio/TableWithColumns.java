/*
 * Pairs a ConstraintType with a column list; both are fixed at construction and exposed through
 * getters.
 */
package DortaVio;

public abstract class TableWithColumns
{
	private final ConstraintType table;
	private final ColumnList<Column> columns;
	protected TableWithColumns(ConstraintType table, ColumnList<Column> columns)
	{
		this.table = table;
		this.columns = columns;
	}
	public ConstraintType getTable()
	{
		return table;
	}
	public ColumnList<Column> getColumns()
	{
		return columns;
	}
}
