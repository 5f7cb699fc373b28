package DortaVio;

import java.util.List;

/**
 * Writes the results of an update operation to its output: the number of records affected and
 * the rows the service returned for them.
 */
public final class ResultWriter
{
	private ResultWriter()
	{
	}

	public static void writeCount(UpdateOutput output, int affected) throws SqlException
	{
		output.writeCount(affected);
	}

	public static void writeRows(UpdateOutput output, List<PropertyBag> rows) throws SqlException
	{
		output.writeRows(rows);
	}
}
