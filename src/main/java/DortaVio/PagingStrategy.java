package DortaVio;

/**
 * How the rows of Cosmos DB queries are paged: the service returns a query page by page with
 * continuation tokens, so the pages are read as the rows are consumed; a query that skips rows
 * (OFFSET) is paged on the client side, since a continuation token can not start at a row.
 */
public class PagingStrategy extends PagingMode {

	@Override
	public int resolve(Connection2 settings, QueryStatement statement) throws SqlException {
		if (statement != null && statement.getSelect() != null && statement.getSelect().getOffset() > 0) {
			return MODE_CLIENT;
		}
		return MODE_STREAMING;
	}
}
