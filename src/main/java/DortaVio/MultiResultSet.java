/*
 * Presents a list of result sets as one cursor that steps through them in order, delegating row
 * access to whichever one is current. position indexes the current entry and current holds it;
 * both are set only when the constructor receives a non-empty list, otherwise every navigation
 * call reports no data. Advancing closes the finished result set and nulls its slot, and close()
 * releases the current one plus every one not yet reached.
 */
package DortaVio;

import java.util.List;

/**
 * Implementation of the ResultSetWrapper interface that wraps a list of other ResultSetWrapper
 * objects.
 * 
 *
 */
public class MultiResultSet implements ResultSetWrapper, ResultCursor {

	private int position = -1;
	private ResultSetWrapper current = null;
	private List<ResultSetWrapper> resultSets = null;

	public MultiResultSet(List<ResultSetWrapper> resultSets) {
		// A null or empty list leaves position at -1, so moveNext returns false at once.
		if (resultSets != null && resultSets.size() > 0) {
			position = 0;
			this.resultSets = resultSets;
			
			current = this.resultSets.get(position);
		}
	}

	@Override
	public boolean moveNext() throws Exception {
		if (resultSets == null || position < 0)
			return false;
		
		// release the finished result set
		if (current != null)
			current.close();
		current = null;
		// The list is held as passed in, so nulling this slot changes the caller's list as well.
		resultSets.set(position, null);

		position++;
		// With three result sets, the third call moves position to 3, returns false and leaves
		// current null.
		if (position >= resultSets.size())
			return false;

		current = resultSets.get(position);

		return true;
	}

	/** Moves to the next result set (see {@link #moveNext()}). */
	@Override
	public boolean nextResult() throws Exception {
		return moveNext();
	}

	@Override
	public boolean isSingleResult() {
		if (current == null)
			return false;

		return (current instanceof ResultSet2) ? true : false;
	}

	@Override
	public boolean next() throws Exception {
		try {
			if (current == null)
				return false;

			return current.next();
		} catch (Exception ex) {
			// The message comes from WriteException.describe, and the original exception is kept
			// as the cause; every delegating method below wraps failures the same way.
			throw new SqlException("MultipleResultSet", WriteException.describe(ex), ex);
		}
	}

	@Override
	public boolean previous() throws Exception {
		try {
			if (current == null)
				return false;

			return current.previous();
		} catch (Exception ex) {
			throw new SqlException("MultipleResultSet", WriteException.describe(ex), ex);
		}
	}

	@Override
	public boolean absolute(int row) throws Exception {
		try {
			if (current == null)
				return false;

			return current.absolute(row);
		} catch (Exception ex) {
			throw new SqlException("MultipleResultSet", WriteException.describe(ex), ex);
		}
	}

	@Override
	public void close() throws Exception {
		try {
			if (current != null)
				current.close();
			if (resultSets != null) {
				// Starts after position because moveNext has already closed and nulled every
				// earlier slot; each later one is closed and nulled here.
				for (int i = position + 1; i < resultSets.size(); i++) {
					ResultSetWrapper rs = resultSets.get(i);
					if (rs != null)
						rs.close();
					resultSets.set(i, null);
				}
			}
		} catch (Exception ex) {
			throw new SqlException("MultipleResultSet", WriteException.describe(ex), ex);
		}
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		try {
			if (current == null)
				return null;

			return current.getColumns();
		} catch (Exception ex) {
			throw new SqlException("MultipleResultSet", WriteException.describe(ex), ex);
		}
	}

	/**
	 * Retrieves the value of a field of the current result set.
	 * 
	 * @param column Index of the field in the record
	 * @return Object value from the field.
	 * @throws Exception An error occurred while accessing the field value.
	 */
	@Override
	public Object getObject(int column) throws Exception {
		try {
			return current.getObject(column);
		} catch (Exception ex) {
			throw new SqlException("MultipleResultSet", WriteException.describe(ex), ex);
		}
	}

	@Override
	public Object getObject(int zeroBasedRow, int zeroBasedColumn) throws Exception {
		try {
			return current.getObject(zeroBasedRow, zeroBasedColumn);
		} catch (Exception ex) {
			throw new SqlException("MultipleResultSet", WriteException.describe(ex), ex);
		}
	}

	@Override
	public int getColumnCount() {
		// With no current result set the column count is 0, while getRowCount gives -1 and
		// getColumns gives null.
		if (current != null)
			return current.getColumnCount();

		return 0;
	}

	@Override
	public int getRowCount() throws Exception {
		if (current != null)
			return current.getRowCount();

		return -1;
	}

	@Override
	public boolean isAfterLast() throws Exception {
		try {
			// No current result set counts as being positioned after the last row.
			if (current == null)
				return true;

			return current.isAfterLast();
		} catch (Exception ex) {
			throw new SqlException("MultipleResultSet", WriteException.describe(ex), ex);
		}
	}

	@Override
	public boolean seekTo(int row) throws Exception {
		try {
			if (current == null)
				return false;

			return current.seekTo(row);
		} catch (Exception ex) {
			throw new SqlException("MultipleResultSet", WriteException.describe(ex), ex);
		}
	}

	@Override
	public Object getValue(int column, int resultType) throws Exception {
		try {
			return current.getValue(column, resultType);
		} catch (Exception ex) {
			throw new SqlException("MultipleResultSet", WriteException.describe(ex), ex);
		}
	}

	@Override
	public void addListener(WarningListener listener) {
		current.setWarningListener(listener);
	}
}
