package DortaVio;

import java.util.Vector;

/**
 * Converts metadata objects to the rows of a cache table and back: the columns of the table, the row of
 * an object, and the object of a row.
 */
public interface RowConverter<T> {

	/** The columns of the cache table. */
	ColumnDef[] getColumns();

	/** The values of the row of an object, in the order of the columns. */
	Vector toRow(Object value);

	/** The object of the current row of a reader. */
	T readRow(ResultSetWrapper reader) throws Exception;
}
