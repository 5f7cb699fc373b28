/*
 * Loads a table's documents as rows for column discovery: execute resolves the table and its ids,
 * then sends GET requests built in the shared properties bag page by page, passing each
 * continuation token forward until none returns or rowScanDepth is reached, then writes the
 * columns; fetchPage runs one request and maps failures to SqlException.
 */
package DortaVio;

import java.util.List;

public class DocumentQuery extends SqlTranslator implements Command {
	private static final String DOCS = "docs";
	private int fetchedCount = 0;

	@Override
	public void execute(QueryContext2 query) throws SqlException {
		initialize(query);

		TableInfo table;
		String schem;
		String ucTable;
		String nativeTable;

		String authToken;
		QueryPageHandler page;

		String name = query.getValue("tableName");

		ucTable = resolveTableName(name);
		schem = query.getValue("schemaname");
		table = ColumnCatalog.lookup(connection, null, schem,
				ucTable, false, true);
		this.partitionPath = table.property("OTHER:PARTITIONPATH");
		this.dbRid = table.property("OTHER:DBRID");
		nativeTable = table.getTableName();

		// The connection's schema property wins over the context's schemaname; the table's own
		// schema is the last fallback.
		schem = StringUtils.isEmpty(this.connection.getProperty("schema")) ? this.context
				.getValue("schemaname") : this.connection.getProperty("schema");
		if (StringUtils.isEmpty(schem)) {
			schem = table.getSchema();
		}

		//
		// Load documents
		this.collRid = table.property("id");
		// Signed once for a GET on the lowercased collection id and reused for every page.
		authToken = getAuthToken("GET", this.collRid.toLowerCase(), DOCS);

		page = new QueryPageHandler();
		while (true) {
			List<PropertyBag> docs;
			int hits;

			hits = 0;

			// The first pass has an empty handler body, so no continuation header is sent.
			if (StringUtils.isEmpty(page.getBody())) {
				// no continuation at first iteration
			} else {
				this.properties.put("x-ms-continuation", page.getBody());
			}
			initOpSettings(query);
			// page size
			this.properties.put("x-ms-max-item-count",
					StringUtils.toText(this.rowScanDepth));

			this.properties.put("token", authToken);
			this.properties.put("x-ms-date", this.dateHeader);
			this.properties.put("repeatelementxpath", "/json/Documents");

			this.properties.put("requesttype", "GET");
			this.properties.put("PushRawJsonValues", "true");
			this.properties.put("UseLowercaseKeys", "false");
			this.properties.put("url", this.accountEndpoint + "/dbs/"
					+ this.dbRid + "/colls/" + this.collRid + "/docs");

			this.opSettings.set(FlattenMode.JSON_STREAM_FLATTEN);
			// execute query
			page = new QueryPageHandler();
			docs = fetchPage(query, page, this.properties, this.connection);

			hits = docs.size();
			fetchedCount += hits;
			for (PropertyBag doc : docs) {
				addDocument(doc);
			}
			if (StringUtils.isEmpty(page.getBody())) {
				break; // no more pages
			}
			// Page size is also rowScanDepth, so with depth 100 a full first page of 100 ends the
			// loop.
			if (this.fetchedCount >= this.rowScanDepth) {
				break;
			}
		}
		writeColumns(
				StringUtils.isSameName(nativeTable, name) ? nativeTable : name,
				schem, false);
	}

	/**
	 * Execute query and return the list of document in a single page of results
	 */
	private List<PropertyBag> fetchPage(QueryContext2 query,
			Command command, PropertyBag params, Connection2 conn)
			throws SqlException {
		FatalTestException err;
		EntryRegistry registry;

		try {
			registry = new EntryRegistry(query, command, params);
			QueryExecutor2 runner = new QueryExecutor2(conn, registry);
			runner.run();
			List errors = runner.getErrors();
			// The first reported error is thrown and then passes through the catch below like any
			// other failure.
			if (errors.size() > 0) {
				err = (FatalTestException) errors.get(0);
				throw err;
			}
			return runner.getResults();
		} catch (Exception e) {
			if (e instanceof SqlException) {
				throw (SqlException) e;
			} else {
				throw new SqlException("500", StringUtils.messageOf(e));
			}
		}
	}

	public void addDocument(PropertyBag doc) throws SqlException {
		// The column index comes from the first document only and is reused for all later ones.
		if (this.columnIndexMap == null) {
			this.columnIndexMap = doc.getIndex();
		}
		loadColumnValues(this.columnIndexMap, doc.getValues(), null,
				this.typeDetection);
	}

	@Override
	public String prepareQuery() {
		return null;
	}
}
