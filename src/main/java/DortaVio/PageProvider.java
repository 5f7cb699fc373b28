package DortaVio;

/**
 * Keeps where the next page of a paged source is: readers tell it the next page URL or
 * continuation token they find in a response, and the paging source loads pages from it.
 */
public interface PageProvider
{
	/** Records the next page (a URL or a continuation token). */
	void setNextPage(String next);

	/** The next page recorded, or null when there is none. */
	String getNextPage();

	/** Makes the given page the one to read next. */
	void load(String page) throws SqlException;

	default void setNextUrl(String url)
	{
		setNextPage(url);
	}

	/** Records the continuation token of the next page. */
	default void setContinuation(String token) throws SqlException
	{
		setNextPage(token);
	}

	default void writePage(String page)
	{
		setNextPage(page);
	}
}
