package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the pages of a query that was split in several queries (QuerySlicer), the queries one after
 * the other.
 */
public class MultiQueryPageIterator implements PageIterator {
	private final AbstractQueryExecutor parent;
	private final QueryRequest request;
	private final QueryStatement[] statements;
	private final ColumnList2 columns;
	private final int options;
	private final int requestType;
	private final String requestObject;
	private final Hashtable params;
	private int index = -1;
	private PageIterator current;

	public MultiQueryPageIterator(AbstractQueryExecutor parent, QueryRequest request, QueryStatement[] statements,
			ColumnList2 columns, int options, int requestType, String requestObject, Hashtable params) {
		this.parent = parent;
		this.request = request;
		this.statements = statements;
		this.columns = columns;
		this.options = options;
		this.requestType = requestType;
		this.requestObject = requestObject;
		this.params = params;
	}

	/** Reads the next page of the current query, else the first page of the next query. */
	@Override
	public boolean readNextPage() throws Exception {
		while (true) {
			if (current != null && current.readNextPage()) {
				return true;
			}
			if (current != null) {
				current.close();
			}
			if (++index >= statements.length) {
				current = null;
				return false;
			}
			current = parent.openPageIterator(request, statements[index], columns, options, requestType, requestObject,
					params);
		}
	}

	@Override
	public List getRows() throws Exception {
		if (current == null && index < 0) {
			readNextPage();
		}
		return current == null ? new ArrayList<ResultRow>() : current.getRows();
	}

	@Override
	public String getNextPageToken() {
		return current == null ? null : current.getNextPageToken();
	}

	@Override
	public void close() throws Exception {
		if (current != null) {
			current.close();
			current = null;
		}
		index = statements.length;
	}
}
