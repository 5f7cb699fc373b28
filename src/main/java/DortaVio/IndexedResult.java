package DortaVio;

import java.util.Vector;

/**
 * A row of a result the server builds: the column definitions and the values, by column number.
 */
final class IndexedResult extends IndexedValueBase
{
	private final SessionInfo session;
	private final ColumnMetadata[] columns;
	private final Vector values;

	public IndexedResult(SessionInfo session, ColumnMetadata[] columns, Vector values)
	{
		this.session = session;
		this.columns = columns;
		this.values = values;
	}

	public ColumnMetadata[] getColumns()
	{
		return columns;
	}

	public SessionInfo getSession()
	{
		return session;
	}

	@Override
	public int size()
	{
		return Math.min(columns.length, values.size());
	}

	@Override
	public int indexAt(int i)
	{
		return i;
	}

	@Override
	public Object valueAt(int i)
	{
		return values.get(i);
	}
}
