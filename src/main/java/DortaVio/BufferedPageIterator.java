package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads all the pages of a table's script before the rows are consumed, and gives them as one page.
 */
public class BufferedPageIterator extends StreamingPageIterator {
	private boolean buffered = false;

	public BufferedPageIterator(AbstractQueryExecutor parent, Connection2 settings, QueryContext2 context,
			QueryRequest request, QueryStatement statement, ColumnList2 columns, Object requestObject, Hashtable params)
			throws SqlException {
		super(parent, settings, context, request, statement, columns, requestObject, params);
	}

	@Override
	public boolean readNextPage() throws Exception {
		if (buffered) {
			return false;
		}
		while (fetcher.hasMore()) {
			fetcher.fetch();
		}
		buffered = true;
		rows = new ArrayList<ResultRow>(fetcher.getRows());
		return !rows.isEmpty();
	}

	@Override
	protected List<ResultRow> fetchRows() throws Exception {
		if (!buffered) {
			readNextPage();
		}
		return rows == null ? new ArrayList<ResultRow>() : rows;
	}
}
