package DortaVio;

/**
 * How the rows of a service are paged for a query (the PagingMode setting of a provider): the pages are
 * read as the rows are consumed (streaming), all read on the client side, or buffered. The default
 * streams; a provider gives its own strategy for its queries.
 */
public class PagingMode {
	/** The pages are read one after the other as the rows are read. */
	public static final int MODE_STREAMING = 0;
	/** The rows are paged on the client side. */
	public static final int MODE_CLIENT = 1;
	/** The rows of the pages are collected before they are read. */
	public static final int MODE_BUFFERED = 2;

	/** The strategy of the providers that set none. */
	public static final PagingMode MODE_DEFAULT = new PagingMode();

	/** The mode of a query. */
	public int resolve(Connection2 settings, QueryStatement statement) throws SqlException {
		return MODE_STREAMING;
	}
}
