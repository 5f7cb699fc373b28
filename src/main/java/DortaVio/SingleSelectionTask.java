/*
 * A computed column that reduces a query result to one value. accepts admits only a single-column
 * reader with at most one row. evaluate wraps that row's value in a ColumnValue, or returns EMPTY
 * when there is no row.
 */
package DortaVio;

public class SingleSelectionTask extends ComputedDataColumn
{

	
	SingleSelectionTask(DataAccess dataAccess, String tableName,
			Condition condition, boolean isLiteral,
			QueryPlanner dsl, ExecutionControl ctl)
	{
		super(dataAccess, tableName, condition, isLiteral, true, dsl, ctl);
	}

	@Override
	protected AbstractDataColumn createSibling(DataAccess da, String tn, Condition c,
			boolean isLiteralField, QueryPlanner dsl, ExecutionControl control)
	{
		return new SingleSelectionTask(da, tn, c, isLiteralField,
				dsl, control);
	}

	@Override
	protected boolean accepts(DataReader ldr) throws Exception
	{
		// For example, 1 column with 0 rows passes, while 2 columns, or 1 column with 2 rows,
		// fails.
		return ldr.getColumnCount() == 1 && ldr.getRowCount() <= 1;
	}

	@Override
	protected JsonKey evaluate(DataReader ldr) throws Exception
	{
		if(ldr.hasRows())
		{
			// The first column's scale is read once and used both to read the value and in the
			// ColumnValue.
			int decimals = ldr.getColumns()[0].getScale();
			return new ColumnValue(
					ldr.getValue(0, decimals),
					decimals);
		} 
		return ValueConstants.EMPTY;
	}
	
}
