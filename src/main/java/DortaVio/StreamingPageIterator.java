package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the pages of a table's script as the rows are consumed: each page is one run of the script
 * (see {@link PageResult}); the next page is asked for with the token of the last one.
 */
public class StreamingPageIterator extends AbstractPageReader implements ClientPageReader {
	protected final ColumnList2 columns;
	protected final Object requestObject;
	protected final PageResult fetcher;

	public StreamingPageIterator(AbstractQueryExecutor parent, Connection2 settings, QueryContext2 context,
			QueryRequest request, QueryStatement statement, ColumnList2 columns, Object requestObject, Hashtable params)
			throws SqlException {
		super(parent, settings, context, params, request, statement, CallType.CALL_TABLE_DATA, 0);
		this.columns = columns;
		this.requestObject = requestObject;
		this.fetcher = parent.createFetcher(context, requestObject, statement, params, null);
	}

	/** Runs the script for the next page; false when the last page was read. */
	@Override
	public boolean readNextPage() throws Exception {
		if (!fetcher.hasMore()) {
			return false;
		}
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		int before = fetcher.getRows().size();
		fetcher.fetch();
		List<PropertyBag> all = fetcher.getRows();
		rows = new ArrayList<ResultRow>(all.subList(before, all.size()));
		return !rows.isEmpty() || fetcher.hasMore();
	}

	@Override
	protected List<ResultRow> fetchRows() throws Exception {
		if (rows == null) {
			readNextPage();
		}
		return rows == null ? new ArrayList<ResultRow>() : rows;
	}

	/** A streaming reader reads the one collection of its table. */
	@Override
	public void addRowsJob(String parentCollectionRid) {
		throw new IllegalStateException("A streaming page reader reads one collection; use ParallelLevel for "
				+ parentCollectionRid + ".");
	}

	@Override
	public String getNextPageToken() {
		return fetcher.getNextPageToken();
	}
}
