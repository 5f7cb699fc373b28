package DortaVio;

import java.util.Vector;

/**
Provides a class that creates the object used to access column values.
*/
final class ReaderFactory extends ReaderBase
{
	/**
	Returns an object used to access column values.
	*/
	@Override
	public IndexedValueBase createReader() throws Exception
	{
		ColumnMetadata[] meta = ColumnProvider.getColumns(false);
		// Columns are built from this reader's session, binding and index, then paired with the
		// provider's metadata.
		Vector columns = ColumnsQuery.build(session, binding, index);

		return new IndexedResult(session, meta, columns);
	}
}
