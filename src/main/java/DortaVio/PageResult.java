package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Fetches the rows of a table's script page after page: each run of the script gives a page of rows;
 * the last row that carries "rows@next" gives the token of the next page, which the next run receives
 * as its input "rows@next". There are no more pages when a run gives no token.
 */
public abstract class PageResult {
	/** The input and the column of the token of the next page. */
	public static final String NEXT_TOKEN = "rows@next";

	protected final SchemaLocator requester;
	protected final QueryContext2 context;
	protected final Object requestObject;
	protected final Hashtable params;
	protected final ResultCallback callback;

	private final List<PropertyBag> rows = new ArrayList<PropertyBag>();
	private String nextPageToken;
	private boolean fetched = false;

	protected PageResult(SchemaLocator requester, QueryContext2 context, Object requestObject, Hashtable params,
			ResultCallback callback) {
		this.requester = requester;
		this.context = context;
		this.requestObject = requestObject;
		this.params = params;
		this.callback = callback;
	}

	/** True until a page came without the token of a next page. */
	public boolean hasMore() {
		return !fetched || !StringUtils.isNullOrEmpty(nextPageToken);
	}

	/** Runs the script of the table for the next page and keeps its rows. */
	@SuppressWarnings("unchecked")
	public void fetch() throws Exception {
		SchemaTable schema = requester.locateObject(String.valueOf(requestObject));
		if (schema == null) {
			throw new SqlException("ExecuteException", "The table '" + requestObject + "' does not exist.");
		}
		Hashtable flags = new Hashtable();
		if (params != null) {
			flags.putAll(params);
		}
		if (!StringUtils.isNullOrEmpty(nextPageToken)) {
			flags.put(NEXT_TOKEN, nextPageToken);
		}
		ExecutionResult result = requester.executeRecord(context, schema, flags, callback);
		List<PropertyBag> page = result.getRows();
		fetched = true;
		nextPageToken = null;
		for (PropertyBag row : page) {
			String token = row.get(NEXT_TOKEN);
			if (!StringUtils.isNullOrEmpty(token)) {
				nextPageToken = token;
			}
		}
		rows.addAll(page);
		if (result.getError() != null) {
			throw result.getError();
		}
	}

	/** The rows fetched so far. */
	public List<PropertyBag> getRows() {
		return rows;
	}

	/** The token of the next page, or null after the last one. */
	public String getNextPageToken() {
		return nextPageToken;
	}
}
