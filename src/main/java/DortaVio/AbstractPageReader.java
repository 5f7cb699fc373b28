package DortaVio;

import java.util.Hashtable;
import java.util.List;

/**
 * Base of the readers that return the rows of a query page by page: the
 * query, where it starts, the connection it logs to, and the rows of the
 * current page.
 */
public abstract class AbstractPageReader implements PageIterator {

	/** Creates the page readers of a query. */
	public interface DataProvider {
		PageReader createReader(QueryContext2 defaultInfo, Object owner, Object dialectInfo) throws Exception;

		SchemaLocator getSchemaLocator();
	}

	protected final AbstractQueryExecutor parent;
	protected final Connection2 connection;
	protected final Connection2 logger;
	protected final QueryContext2 context;
	protected final Hashtable vars;
	protected final QueryRequest request;
	protected final QueryStatement query;
	protected final Object callType;
	protected final int startRow;

	/** The owner passed to the page readers. */
	protected Object owner;

	/** The dialect passed to the page readers. */
	protected Object DialectInfo;

	/** Creates the page readers. */
	protected DataProvider dataProvider;

	/** The context of the query: the defaults of its rows and its state. */
	protected QueryContext2 defaultInfo;

	/** The rows of the current page. */
	protected List<ResultRow> rows;

	/** When reading began. */
	protected long startTime = 0;

	/** The reader of the first page. */
	protected PageReader reader;

	protected AbstractPageReader(AbstractQueryExecutor parent, Connection2 connection, QueryContext2 context,
			Hashtable vars, QueryRequest request, QueryStatement query, Object callType, int startRow)
			throws SqlException {
		this.parent = parent;
		this.connection = connection;
		this.logger = connection;
		this.context = context;
		this.vars = vars;
		this.request = request;
		this.query = query;
		this.callType = callType;
		this.startRow = startRow;
		this.defaultInfo = context;
		this.owner = parent;
		if (parent instanceof DataProvider)
			this.dataProvider = (DataProvider) parent;
	}

	/** Loads the next page; false when there is none. */
	public abstract boolean readNextPage() throws Exception;

	/** The rows of the current page. */
	protected abstract List<ResultRow> fetchRows() throws Exception;

	/** The rows of the current page. */
	public List<ResultRow> getRows() throws Exception {
		return fetchRows();
	}

	/** The number of rows read, as text. */
	public String getRowCountText() throws Exception {
		return rows == null ? "0" : String.valueOf(rows.size());
	}

	/** Adds the reading of a child collection (by its id) to the query. */
	public abstract void addRowsJob(String parentCollectionRid);

	/** Keeps the reader of the first page and logs it. */
	protected void attachReader(Connection2 log, PageReader provider) {
		this.reader = provider;
		if (log != null)
			log.log("Page reader attached: " + provider, 3, "EXEC", "Page  ");
	}

	/**
	 * The columns of the rows of the current page: the names of their values and of their columnar form, typed
	 * as the table's columns are where the names match (a document source gives its values as text).
	 */
	@Override
	public ColumnLocator getColumnLocator() throws Exception {
		ColumnInfo2[] known = new ColumnInfo2[0];
		String table = query == null ? null : AbstractQueryExecutor.getTableName(query.getParsedStatement(), query.getKind());
		if (!StringUtils.isNullOrEmpty(table)) {
			try {
				known = connection.listColumns(null, null, table);
			} catch (Exception e) {
				// the table's columns are not known: the values stay text
			}
		}
		java.util.LinkedHashMap<String, String> names = new java.util.LinkedHashMap<String, String>();
		for (ResultRow row : getRows()) {
			for (String name : row.keys()) {
				names.put(name.toLowerCase(), name);
			}
			java.util.HashMap index = row.getColumnIndex();
			if (index != null) {
				String[] byPosition = new String[index.size()];
				for (Object key : index.keySet()) {
					int position = ((Integer) index.get(key)).intValue();
					// a position that two names share (a nested column and the alias it was read under) is named as the table's column
					if (position < byPosition.length && (byPosition[position] == null || isKnown(known, (String) key))) {
						byPosition[position] = (String) key;
					}
				}
				for (String name : byPosition) {
					if (name != null && !names.containsKey(name.toLowerCase())) {
						names.put(name.toLowerCase(), name);
					}
				}
			}
		}
		names.remove("rows@next");
		// the columns the statement selects are there whether the rows hold them or not: the items selected in
		// their order (under the names the rows give them), or for * the table's columns that the rows lack
		QueryBuilder select = query == null || query.getParsedStatement() == null ? null : query.getParsedStatement().getSelectClause();
		if (select != null && select.isSelectAll()) {
			for (ColumnInfo2 column : known) {
				if (!names.containsKey(column.getName().toLowerCase())) {
					names.put(column.getName().toLowerCase(), column.getName());
				}
			}
		} else if (select != null) {
			java.util.LinkedHashMap<String, String> selected = new java.util.LinkedHashMap<String, String>();
			for (Column item : select.getColumns()) {
				String label = item.getAlias() == null ? item.getName() : item.getAlias();
				selected.put(label.toLowerCase(), names.containsKey(label.toLowerCase()) ? names.get(label.toLowerCase()) : label);
			}
			selected.putAll(names);
			names = selected;
		}
		ColumnInfo2[] columns = new ColumnInfo2[names.size()];
		int i = 0;
		for (String name : names.values()) {
			columns[i] = new ColumnInfo2(i, "", "", name, name, java.sql.Types.VARCHAR, 2000);
			for (ColumnInfo2 column : known) {
				if (column.getName().equalsIgnoreCase(name)) {
					columns[i] = new ColumnInfo2(i, column);
				}
			}
			i++;
		}
		return new ColumnLocator(columns);
	}

	private static boolean isKnown(ColumnInfo2[] known, String name) {
		for (ColumnInfo2 column : known) {
			if (column.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public void close() throws Exception {
		rows = null;
		reader = null;
	}
}
