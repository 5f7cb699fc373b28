package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pages of rows a service returns for a request, one after the other (continuation
 * tokens). A reader loads a page with {@link #readNextPage()} and gives its rows with
 * {@link #getRows()}; the other questions have the answers of a plain query by default.
 */
public interface PageIterator {

	/** Loads the next page; false when there is none. */
	boolean readNextPage() throws Exception;

	/** The rows of the current page. */
	List getRows() throws Exception;

	void close() throws Exception;

	/** Loads the next page; false when there is none. */
	default boolean hasNextPage() throws Exception {
		return readNextPage();
	}

	/** The rows of the page loaded last. */
	@SuppressWarnings("unchecked")
	default List<ResultRow> nextPage() throws Exception {
		return (List<ResultRow>) getRows();
	}

	/** The token that asks the service for the next page; a reader without tokens has none. */
	default String getNextPageToken() {
		return null;
	}

	/** True when the rows are read through a cursor of the service rather than by pages. */
	default boolean isCursorBased() {
		return false;
	}

	/** What an update request returned; a query returns no update. */
	default Object getUpdateInfo() {
		return null;
	}

	/** The definitions of the columns the service reported; by default it reports none. */
	default List getColumnDefinitions() throws Exception {
		return null;
	}

	/** The columns of the rows of the current page, from the names of their values. */
	default ColumnLocator getColumnLocator() throws Exception {
		List<String> names = new ArrayList<String>();
		List rows = getRows();
		if (rows != null) {
			for (Object row : rows) {
				for (String name : ((ResultRow) row).keys()) {
					if (!names.contains(name) && !"rows@next".equalsIgnoreCase(name)) {
						names.add(name);
					}
				}
			}
		}
		ColumnInfo2[] columns = new ColumnInfo2[names.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new ColumnInfo2(i, "", "", names.get(i), names.get(i), java.sql.Types.VARCHAR, 2000);
		}
		return new ColumnLocator(columns);
	}
}
