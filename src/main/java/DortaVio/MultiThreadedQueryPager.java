/*
 * Runs a document query as a command and row source, paging ordered or aggregate queries with
 * continuation tokens so the work can be split across threads. execute decides whether the query
 * needs this mode, loads the range tokens from the state store or from a range-listing query, and
 * then hands itself to a row fetcher as the source. getField serves the stored tokens one at a
 * time from lists kept per query key, and matches either buffers each row for aggregation or
 * writes it to the output at once. All of this shared state is guarded by lock.
 */
package DortaVio;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class MultiThreadedQueryPager extends SqlTranslator implements Command, ResultSource {
	public static final String LIST_RANGES_CALL = "listRangesCall";
	public static final String ON_MULTI_THREAD = "onMultiThread";	
	private static final int DEFAULT_PAGE_SIZE = 1000;
	private final Object lock = new Object();
	private Hashtable<ColumnSpec2, String> rangeTokens = new Hashtable<ColumnSpec2, String>();
	private int threadCount = 1;
	private boolean multiThreaded = false;
	private Vector<ResultRow> pendingRows = new Vector<ResultRow>();
	/**
	 * Maps a query key from ColumnCatalog.keyFor to its pending page tokens; getField removes from
	 * the front, so tokens come out in the order they were added.
	 */
	private Hashtable<String, Vector<String>> continuationTokens = new Hashtable<String, Vector<String>>();
	private SqlQueryTranslator rangeQuery;
	
	@Override
	public void execute(QueryContext2 context) throws SqlException {
		this.initialize(context);
		StateStore stateStore = (StateStore) context.getAttribute("statestore");
		
		// The count reported by getColumnCount comes from MultiThreadCount, with 5 as the
		// fallback.
		this.threadCount = StringUtils.parseIntOrDefault(this.properties.getProperty("MultiThreadCount"), 5);
		this.multiThreaded = this.isMultiThreadedQuery();
		if (this.multiThreaded) {
			this.loadCachedRanges(stateStore);
			// The shared maps are created only once per context, so a later execute on the same
			// context reuses them.
			if (context.getAttribute("sharedkeyindex") == null) {
				context.setAttribute("sharedkeyindex", new HashMap());
				context.setAttribute("sharedkeyxpaths", new Hashtable());
			}
			
		}
		
		// Fetching runs only when no rows are already buffered.
		if (this.pendingRows.size() == 0) {
				MultiThreadedRowFetcher rowFetcher = new MultiThreadedRowFetcher();
				rowFetcher.fetchRows(context, this);
		}
		// Rows are buffered only when matches chose aggregation; they are folded into rangeTokens
		// and emitted together, then the buffer is replaced so the next execute starts empty.
		synchronized(this.lock) {
			if (this.pendingRows.size() > 0) {
				this.rangeTokens.clear();
				for (ResultRow row : this.pendingRows) {
					this.accumulateRow(this.rangeTokens, row);
				}
				
				this.emitColumns(context, this.rangeTokens);
			}
			
			this.pendingRows = new Vector<ResultRow>();			
		}
		
	}
	
	
	private void loadCachedRanges(StateStore stateStore) throws SqlException {
		synchronized(this.lock) {
			String key = ColumnCatalog.keyFor(this.context, DocumentUtils.newResult());
			
			// A cached table is used by reference, so tokens that getField removes also disappear
			// from the cache.
			RangeCache rangeCache = (RangeCache) stateStore.get("ranges");
			if (rangeCache != null) {
				this.continuationTokens = rangeCache.getRanges();
			} else if (!this.continuationTokens.containsKey(key)) {
				// Both flags stay set on the shared properties after the range query runs.
				this.properties.setProperty(MultiThreadedQueryPager.ON_MULTI_THREAD, "true");
				properties.setProperty(MultiThreadedQueryPager.LIST_RANGES_CALL , "true");
				DocumentQueryExecutor queryExecutor = new DocumentQueryExecutor();
				ResultRow[] row = this.context.execute(queryExecutor, this.properties);
				this.setIdColumn(queryExecutor.queryPlan.getCountAlias());			
				// Only a single result row is used; its ranges value "r1,r2" becomes the list [r1,
				// r2] for this key and is cached in the state store for later executes.
				if (row.length == 1) {
					this.continuationTokens.put(key, StringUtils.toVector(StringUtils.split(row[0].get("ranges"), ",")));
					RangeCache rangeCacheCreate = new RangeCache();
					rangeCacheCreate.setRanges(this.continuationTokens);
					stateStore.put("ranges", rangeCacheCreate);
				}
			}
		}
	}

	private boolean isMultiThreadedQuery() throws SqlException {
		boolean isMultiThreadedQuery = false;
		
		if (this.query != null) {
			JoinVisitable statement = this.query.getStatement();
			ResultColumnList columnsList = ColumnCatalog.locateColumns((DbConnection) this.connection, statement.getTableRef().getSchema(), statement.getTableRef().getName(), this.resolveTableName(statement.getTableName()));
			this.rangeQuery = new SqlQueryTranslator(this.query.getStatement(), StatementType.SELECT, columnsList);
			this.rangeQuery.buildRequest();
			// Only aggregate or ordered queries turn the mode on; with no query it stays off.
			isMultiThreadedQuery = (this.rangeQuery.isAggregate() || this.rangeQuery.isOrdered());
		}
		
		return isMultiThreadedQuery;
	}

	@Override
	String resolveTableName(String name) {
		// For example, "db.items" with no matching table resolves to "db"; a lookup error counts
		// as no match.
		if (name.contains(".")) {
			TableInfo documentDb = null;
			try {
				documentDb = ColumnCatalog.lookupTable(this.connection,name, false);
			} catch (SqlException e) {
			}
			if (documentDb == null) {
				return name.substring(0, name.indexOf("."));
			}
		}
		
		return name;
		
	}

	@Override
	public Command getRowSource() {
		return new DocumentQueryExecutor();
	}

	@Override
	public int getColumnCount() {
		return this.threadCount;
	}

	@Override
	public int getRowCount() {
		return DEFAULT_PAGE_SIZE;
	}

	@Override
	public void setRowFields(ResultRow nodes, ResultRow fields, int index)
			throws SqlException {
		if(nodes != null){
			// The token may be null once the key's list is empty, and it becomes the rows@next
			// value.
			String token = this.getField(fields, index);
	        nodes.put("rows@next",token);
	        nodes.put(MultiThreadedQueryPager.ON_MULTI_THREAD, "true");
        }	
	}

	@Override
	public void setField(ResultRow row, int index) throws SqlException {
		row.put(MultiThreadedQueryPager.ON_MULTI_THREAD, "true");		
	}

	@Override
	public String getField(ResultRow row, int index) throws SqlException {
		String continuationToken = "";
		synchronized(this.lock) {
			String key = ColumnCatalog.keyFor(this.context, DocumentUtils.newResult());
			if (row!=null){
				// A non-empty token is appended whole to an existing list, or split on commas to
				// start a new one: with no list, "a,b" gives [a, b], "a" is returned and [b] is
				// left.
				continuationToken = row.get("continuationtoken");

				if(!StringUtils.isNullOrEmpty(continuationToken)){
					if (this.continuationTokens.containsKey(key)) {
						Vector<String> tokens = this.continuationTokens.get(key);
						tokens.add(continuationToken);
						this.continuationTokens.put(key, tokens);
					} else {
						this.continuationTokens.put(key, StringUtils.toVector(StringUtils.split(continuationToken, ",")));
					}
				}
			}
			if (continuationTokens.containsKey(key) && continuationTokens.get(key).size() > 0) {
				continuationToken = this.continuationTokens.get(key).remove(0);				
			} else {
				continuationToken = null;
			}
		}
				
		return continuationToken;
	}


	@Override
	public boolean isOpen() {
		return this.multiThreaded;
	}

	
	@Override
	public boolean isEof() {
		return false;
	}

	@Override
	public boolean matches(ResultRow row) throws SqlException {
		boolean result = false;

		synchronized(this.lock) {
			ResultRow copy = this.context.createRow();
			copy.setFlagged(true);
			StringUtils.copyRow(row, copy, true);
			// Rows are buffered only for aggregates on an unordered query; otherwise they are
			// copied into the output row and flushed at once. The result is always false.
			if (this.calculateAggregates && !this.rangeQuery.isOrdered()) {
				this.pendingRows.add(copy);
			} else {
				this.context.getOutputRow().setValues(copy.getFields());
				this.context.getOutputRow().setColumnIndex(copy.getMeta());
				this.context.flush();			
			}			
		}
		
		return result;
	}

	
	@Override
	public String prepareQuery() {
		return "";
	}

	
	/**
	 * Holds the token table stored under "ranges"; since setRanges keeps the reference, clear also
	 * empties the pager's own table.
	 */
	class RangeCache implements Clearable {
		private Hashtable<String, Vector<String>> ranges = new Hashtable<String, Vector<String>>();
		
		public RangeCache() {
		}
		
		public Hashtable<String, Vector<String>> getRanges() {
			return ranges;
		}

		public void setRanges(Hashtable<String, Vector<String>> ranges) {
			this.ranges = ranges;
		}

		@Override
		public void clear() throws Exception {
			this.ranges.clear();
			
		}
	}
	
}
