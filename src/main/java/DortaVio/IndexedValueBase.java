package DortaVio;

/**
 * Values each given with an index (a column number). As a query result it is one row: its own
 * payload, with the columns its subclasses describe.
 */
abstract class IndexedValueBase extends QueryResult
{
	protected IndexedValueBase()
	{
		super(null, null);
	}

	@Override
	public Object getPayload()
	{
		return this;
	}

	public abstract int size();

	public abstract int indexAt(int i);

	public abstract Object valueAt(int i);

	/**
	 * The value with an index, or null when there is none.
	 */
	public Object get(int index)
	{
		for (int i = 0; i < size(); i++)
		{
			if (indexAt(i) == index)
			{
				return valueAt(i);
			}
		}
		return null;
	}
}
