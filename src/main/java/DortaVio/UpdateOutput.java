package DortaVio;

import java.util.List;

/**
 * The output of an update operation: the items it pushes to its context, and the count of the
 * records it affected (pushed as AffectedRows, which the engine sums up for the statement).
 */
public class UpdateOutput
{
	public static final String AFFECTED_ROWS = "AffectedRows";

	private final RowContext context;
	private int count;

	public UpdateOutput(RowContext context)
	{
		this.context = context;
	}

	/** The number of affected records written so far. */
	public int getCount()
	{
		return count;
	}

	/** One more record was affected: pushes an item with AffectedRows 1. */
	public void increment() throws SqlException
	{
		writeCount(1);
	}

	/** Pushes an item with the number of affected records. */
	public void writeCount(int affected) throws SqlException
	{
		count += affected;
		context.setOutput(AFFECTED_ROWS, Integer.toString(affected));
		context.push();
	}

	/** Pushes the rows returned by the update, each as an item. */
	public void writeRows(List<PropertyBag> rows) throws SqlException
	{
		for (PropertyBag row : rows)
		{
			for (String name : row.keys())
			{
				int n = row.valueCount(name);
				for (int i = 0; i < n; i++)
				{
					if (i == 0)
						context.setOutput(name, row.valueAt(name, i));
					else
						context.addOutput(name, row.valueAt(name, i));
				}
			}
			context.push();
		}
	}
}
