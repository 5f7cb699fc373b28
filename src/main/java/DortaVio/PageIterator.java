package DortaVio;

import java.util.List;

/**
 * Reads the pages of rows a service returns for a request, one after the other (continuation tokens).
 */
public interface PageIterator {

	/** True when another page can be read. */
	boolean hasNextPage() throws Exception;

	/** Reads the next page. */
	List<ResultRow> nextPage() throws Exception;

	/** The rows of the current page. */
	List<PropertyBag> getRows() throws Exception;

	/** The token that asks the service for the next page, or null after the last one. */
	String getNextPageToken();

	/** True when the rows are read through a cursor of the service rather than by pages. */
	boolean isCursorBased();

	/** What an update request returned, or null for a query. */
	Object getUpdateInfo();

	/** The definitions of the columns the service reported, or null. */
	List getColumnDefinitions() throws Exception;

	/** The columns of the rows. */
	ColumnLocator getColumnLocator() throws Exception;

	void close() throws Exception;
}
