package DortaVio;

import java.util.Hashtable;

/**
 * The page fetcher of a query of a virtual table: the statement of the virtual table goes to the
 * script as its input "query".
 */
public class PagedHttpFetcher extends PageResult {
	private final QueryStatement virtualTable;

	public PagedHttpFetcher(SchemaLocator requester, QueryContext2 context, Object requestObject, Hashtable params,
			QueryStatement virtualTable, ResultCallback fragmentWriter) {
		super(requester, context, requestObject, withQuery(params, virtualTable), fragmentWriter);
		this.virtualTable = virtualTable;
	}

	@SuppressWarnings("unchecked")
	private static Hashtable withQuery(Hashtable params, QueryStatement virtualTable) {
		Hashtable result = params == null ? new Hashtable() : new Hashtable(params);
		if (virtualTable != null && virtualTable.getSql() != null) {
			result.put("query", virtualTable.getSql());
		}
		return result;
	}

	public QueryStatement getVirtualTable() {
		return virtualTable;
	}
}
