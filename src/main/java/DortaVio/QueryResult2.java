package DortaVio;

/**
 * Takes one field of the result of an operation: the value of the field in the first item the
 * operation pushes.
 */
public class QueryResult2 implements Operation
{
	/** The name of the field to take. */
	public String field;
	/** The value taken, or null while no item had it. */
	public String value;

	@Override
	public void handleRow(PropertyBag row) throws SqlException
	{
		if (value == null && field != null)
			value = row.get(field);
	}
}
