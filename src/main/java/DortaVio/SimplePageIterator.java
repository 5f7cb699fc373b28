package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Pages the rows of a table's script on the client side: all the rows are read once, then given in
 * pages of PageSize rows.
 */
public class SimplePageIterator extends StreamingPageIterator {
	private List<PropertyBag> all;
	private int offset = 0;
	private final int pageSize;

	public SimplePageIterator(AbstractQueryExecutor parent, Connection2 settings, QueryContext2 context,
			QueryRequest request, QueryStatement statement, ColumnList2 columns, Object requestObject, Hashtable params)
			throws SqlException {
		super(parent, settings, context, request, statement, columns, requestObject, params);
		int size = settings == null ? 100 : settings.getIntProperty("PageSize", 100);
		this.pageSize = size > 0 ? size : 100;
	}

	@Override
	public boolean readNextPage() throws Exception {
		if (all == null) {
			while (fetcher.hasMore()) {
				fetcher.fetch();
			}
			all = fetcher.getRows();
		}
		if (offset >= all.size()) {
			rows = new ArrayList<ResultRow>();
			return false;
		}
		int end = Math.min(all.size(), offset + pageSize);
		rows = new ArrayList<ResultRow>(all.subList(offset, end));
		offset = end;
		return true;
	}

	/** No page is left to read from the service once all rows are read. */
	@Override
	public String getNextPageToken() {
		return all == null || offset < all.size() ? String.valueOf(offset) : null;
	}
}
