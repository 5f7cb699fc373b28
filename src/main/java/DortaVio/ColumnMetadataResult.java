package DortaVio;

/**
 * Column definitions by column number (0 on).
 */
final class ColumnMetadataResult extends IndexedValueBase
{
	private final ColumnMetadata[] columns;

	public ColumnMetadataResult(ColumnMetadata[] columns)
	{
		this.columns = columns;
	}

	public ColumnMetadata[] getColumns()
	{
		return columns;
	}

	@Override
	public int size()
	{
		return columns.length;
	}

	@Override
	public int indexAt(int i)
	{
		return i;
	}

	@Override
	public Object valueAt(int i)
	{
		return columns[i];
	}
}
