/*
 * Turns a parsed SQL statement into one REST call against a document collection and emits the
 * returned documents as rows. execute puts the URL, auth token and headers into properties, then
 * calls context.run with this object as the handler. handleRow is called back for each returned
 * page and collects the pages, which execute then emits with a continuation|offset paging token.
 * Aggregate or ordered queries instead list partition ranges, drain one partition, or fold a
 * single page into aggregates.
 */
package DortaVio;

import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentQueryExecutor extends SqlTranslator implements Command, Operation
{
	private static final String PKRANGES_PATH = "pkranges";
	private static final String DOCS_PATH = "docs";

    /**
     * Replaced before each run, so handleRow reads the body and headers of the run in progress.
     */
    private QueryPageHandler response;
    private Vector<ColumnData> pages = new Vector<ColumnData>();
    private String continuationToken;
    /**
     * Taken from the onMultiThread context property. It switches handleRow from collecting pages
     * to emitting continuations and document counts.
     */
    private boolean multiPartition = false;
    public SqlQueryBuilder queryPlan;
    private String resourceUrl;
    private Hashtable resourceIdsByName = new Hashtable();
    private Hashtable aliasMap = new Hashtable();
    private String partitionKeyValue;
    private final Object lock = new Object();

    /**
     * -1 means no row limit. It is set from the statement's LIMIT only for cross-partition reads.
     */
    private Integer maxItems = -1;
    private Integer continuationOffset = 0;
    /**
     * The size of columnIndexMap when names were last aliased in handleRow, so the aliasing reruns
     * only when the map has grown.
     */
    private int emittedCount = 0;

	@Override
	public void execute(QueryContext2 context) throws SqlException 
	{
		// Runs first, because every later step reads inherited state such as resultMeta,
		// columnDefs and properties.
		initialize(context);
		StateStore session = (StateStore)context.getObject("statestore");
		// The _rid column carries the database, collection and partition-path options. For
		// example, database a and collection b give endpoint/dbs/a/colls/b.
		ColumnInfo2 rid = this.resultMeta.getColumn("_rid");

		String dbName = rid.getOption("OTHER:DBRID");
		String collName = rid.getOption("OTHER:COLLRID"); //collection rid
		resourceUrl = this.accountEndpoint + "/dbs/" + dbName + "/colls/" + collName;

		String partitionKeyName = toJsonPointer(rid.getOption("OTHER:PARTITIONPATH")); //Partition Key Path
		if(!StringUtils.isEmpty(partitionKeyName))
			this.columnDefs.setIdField(partitionKeyName);
		
		String schema = rid.getSchema();
		schema = (StringUtils.isEmpty(this.connection.getProperty("schema"))) ? schema : this.connection.getProperty("schema");
		
		String repeatElementXpath = "/json/Documents";
		// The lowercased collection id is the default resource id for the auth token; a document
		// id replaces it below.
		String resourceId = collName.toLowerCase();

		String dateFormat = this.connection.getProperty("DateFormat"); 
		dateFormat = (StringUtils.isEmpty(dateFormat)) ? "yyyy-MM-ddTHH:mm:ss.fff zzz" : dateFormat;
		
		this.columnDefs.setPartitionKey(dateFormat);
		this.columnDefs.setCaseSensitive(this.connection.getBoolean("StripJsonQuotes", true));

		this.columnDefs.buildRequest();
		String httpMethod = columnDefs.getHttpMethod();
		Boolean postRequired = columnDefs.getPostRequired();
		String upsertSql = columnDefs.getBody();
		partitionKeyValue = columnDefs.getDocumentId();
		
		this.loadResourceMap();
		
		resourceUrl = resourceUrl + "/" + DOCS_PATH;
		
		// Addressing one document adds /docs/{id} to the URL, makes that id the auth resource id,
		// and makes the whole /json root the row. A PUT body is rebuilt from the stored document,
		// which costs one extra GET.
		if(StringUtils.isEmpty(partitionKeyValue) == false)
		{
			resourceUrl = resourceUrl + "/" + partitionKeyValue;
			resourceId = partitionKeyValue.toLowerCase();
			repeatElementXpath = "/json";
			
			if(StringUtils.isEqual(httpMethod, "PUT"))
			{
				upsertSql = this.buildDocumentPayload();
			}
		}
		
		String token = this.getAuthToken(httpMethod, resourceId, DOCS_PATH);
		this.multiPartition = StringUtils.toBoolean(context.getProperty("onMultiThread"), false);
		this.continuationToken = this.properties.get("rows@next");
		String[] deconstructedToken = StringUtils.split(continuationToken, "|");
		
		if(!StringUtils.isEmpty(continuationToken) && this.multiPartition == false) 
		{
			// "continuation|offset"; the continuation may hold '|' itself
			int bar = continuationToken.lastIndexOf('|');
			// The token is split at its last bar. abc|def|20 sends abc|def as the continuation and
			// resumes at offset 20; a token with no bar is sent whole, with offset 0.
			continuationOffset = bar < 0 ? 0 : StringUtils.toInt(continuationToken.substring(bar + 1), 0);
			this.properties.set("x-ms-continuation", bar < 0 ? continuationToken : continuationToken.substring(0, bar));
		}
		
		SessionTokenHolder sessionHolder = ((SessionTokenHolder)session.get("sessionToken"));
		
		if(sessionHolder != null) 
		{
			this.properties.set("x-ms-session-token", sessionHolder.getToken());
		}

		SqlQueryTranslator.IdFilter partitionKeyColumn = this.columnDefs.getIdFilter();
	
		// With a partition path but no partition-key filter, the request is flagged to span
		// partitions.
		if(!StringUtils.isEmpty(partitionKeyName) && partitionKeyColumn == null) 
		{
			this.properties.set("enablecrosspartition", "true");
		}

		// A query goes out as a POST with a JSON body. Its alias map lets lookupDatabaseRid
		// resolve aliased columns later.
		if(postRequired)
		{
			this.queryPlan = new SqlQueryBuilder(this.resultMeta, this.columnDefs, statementInfo, dateFormat);
			this.aliasMap = this.queryPlan.getAliasMap();
			
			if(query.getStatement() instanceof FilterableQuery)
			{
				this.queryPlan.setJoins( ((FilterableQuery)query.getStatement()).getFilters() );
			}
			
			this.properties.set("content-type", "application/query+json");
			this.properties.set("x-ms-documentdb-isquery", "true");
			this.properties.set("postdata", this.queryPlan.toJsonQuery());
		}
		else if(!StringUtils.isEmpty(upsertSql))
		{
			// For a write body, a partition-key filter is required; without one the call fails
			// with a 500 error before any request is sent.
			repeatElementXpath = "/json";
			this.properties.set("postdata", (upsertSql));
			
			if(partitionKeyColumn == null)
				throw ErrorFactory2.create("500", "Partition key value parameter is required in order to execute the operation.");
		}
		
		this.applyPartitionKey(partitionKeyColumn);
		
		// The LIMIT becomes maxItems only for cross-partition reads.
		if(!StringUtils.isEmpty(partitionKeyName) && partitionKeyColumn == null && query.getStatement() instanceof QueryBuilder) 
		{
			this.maxItems = ((QueryBuilder)query.getStatement()).getLimit();
		}
		
		this.columnOptions = new ColumnOptions();
		
		this.properties.set("token", token);
		this.properties.set("x-ms-date", this.dateHeader);
		// An explicit pagesize wins; otherwise maxItems is used, which is -1 when there is no
		// limit.
		this.properties.set("x-ms-max-item-count", StringUtils.defaultIfEmpty(this.properties.get("pagesize"), this.maxItems + ""));
		this.properties.set("repeatelementxpath", repeatElementXpath);
		this.properties.set("requesttype", httpMethod);
		this.properties.set("separatorcharacter", this.separator + "");
		this.properties.set("pushedItems", StringUtils.toText(this.continuationOffset));
		this.properties.set("url", resourceUrl);
		
		this.opSettings.setContentType((statementType == StatementType.INSERT) ? "text/plain; charset=UTF-8" : "application/query+json");
		this.opSettings.setFlattenMode(FlattenMode.JSON_STREAM_FLATTEN);
		
		if(!StringUtils.isEmpty(columnDefs.getContinuation())) 
		{
			this.opSettings.setFlattenMode(FlattenMode.JSON_STREAM_AGGREGATES);
			this.opSettings.addAggregate(columnDefs.getContinuation(), "/json/Documents");
		}
		
		// The earlier pages already delivered the limit (for example maxItems 100 and offset 100),
		// so no request is made.
		if(maxItems > 0 && continuationOffset >= maxItems)
			return;
		
		// Aggregate or ordered queries take one of three paths below, and each returns early.
		if(columnDefs.isAggregate() || columnDefs.isOrdered())
		{
			Hashtable table = new Hashtable();
			
			if(!StringUtils.isEmpty(partitionKeyName) && multiPartition == true)
			{
				// Emits one flagged row whose ranges field lists the range ids separated by
				// commas, for example 0,1,2.
				if(StringUtils.toBoolean(properties.get("listRangesCall"), false))
				{
					// Replaces the last path segment, so .../colls/b/docs becomes
					// .../colls/b/pkranges.
					String pkRangesUrl = resourceUrl.substring(0, resourceUrl.lastIndexOf('/')) + "/pkranges";
					String pkResourceId = collName.toLowerCase();
					
					PropertyBag[] records = this.writeColumn(pkRangesUrl, pkResourceId, PKRANGES_PATH, "/json/PartitionKeyRanges", true);
					StringBuilder ranges = new StringBuilder();
					
					for(PropertyBag row : records)
					{
						ranges.append((ranges.length() == 0) ? "" : ",").append(row.get("id"));
					}
					
					context.getRow().setFlag(true);
					context.setField("ranges", ranges.toString());
					context.emit();
				}
				else if(StringUtils.isEmpty(continuationToken) == false)
				{
					// A token r1|c sends c as the continuation and targets range r1; a token
					// without a bar is just the range id.
					if(continuationToken.contains("|"))
					{
						this.properties.set("x-ms-continuation", (deconstructedToken[1]));
						this.properties.set("partitionid", collName + "," + deconstructedToken[0]);
					}
					else
					{
						this.properties.set("partitionid", collName + "," + continuationToken);
					}
					this.response = new QueryPageHandler();
					
					// The first pass has an empty body, so it sends no new continuation. Each
					// later pass sends the previous body, and the loop stops once the body is
					// empty or initDecoder returns non-zero.
					do
					{
						if(StringUtils.isEmpty(this.response.getBody()) == false)
						{
							this.properties.set("x-ms-continuation", (this.response.getBody()));
						}
						
						this.context.setObject("opSettings", this.opSettings);
						this.context.run(this.response = new QueryPageHandler() , this.properties, this);
					}
					while(!StringUtils.isEmpty(this.response.getBody()) && this.response.initDecoder() == 0);
					
					return;
				}
			}
			else
			{
				// The continuation is kept between calls in the connection property _internalToken
				// and is cleared when a run returns no pages.
				String cont = connection.getProperty("_internalToken");
				
				if(!StringUtils.isEmpty(cont))
				{
					this.properties.set("x-ms-continuation", (cont));
				}

				this.context.run(this.response = new QueryPageHandler() , this.properties, this);
				
				if(pages.isEmpty())
				{
					connection.setProperty("_internalToken", null);
					return;
				}
				
				ColumnData data = pages.get(0);
				HashMap<String, Integer> names = data.getColumnIndex();
				Vector<String> values = data.getColumns();
				
				// When the rows@next column exists, its value in the first page becomes the next
				// continuation, or null if the index is out of range.
				Object offset = names.get("rows@next");
				
				if(offset != null)
				{
					int pos = (Integer)offset;
					if(pos >= 0 && values.size() > pos)
					{
						continuationToken = values.get(pos);
						pages = new Vector<ColumnData>();
					}
					else
					{
						continuationToken = null;
					}
				}
				
				this.applyAggregates(table, names, values);
				
				properties.set("x-ms-continuation", (continuationToken));
				connection.setProperty("_internalToken", continuationToken);
				
				this.emitColumns(context, table);
			}
			return;
		}

		this.context.run(this.response = new QueryPageHandler() , this.properties, this);
		
		if(StringUtils.isEqual(consistency, "session"))
		{
			synchronized(lock)
			{
				sessionHolder = (SessionTokenHolder)session.get("sessionToken");
				
				if(sessionHolder == null)
				{
					sessionHolder = new SessionTokenHolder();
				}
				sessionHolder.setToken(this.response.getSessionToken());
				session.put("sessionToken", sessionHolder);
			}
		}
		
		if(response.isNotFound()) 
			return;
		
		// Schema rows go out only for the first page of a SELECT that returned documents.
		boolean forceCreateColumns = (StringUtils.isEmpty(continuationToken) && pages.size() > 0 && query.getType() == StatementType.SELECT);
		
		if(forceCreateColumns)
		{
			boolean crossPagedQuery = (queryPlan != null && queryPlan.isCrossPartition()) || hasComplexSelect(query.getStatement().getColumns());
			
			if(query.getStatement() instanceof FilterableQuery)
			{
				// With a source alias, the table's columns are written first, then one schema row
				// for each join filter.
				if(queryPlan.isUsesSourceAlias())
				{
					this.writeColumns(statementInfo.getTableInfo(), schema, true);
					
					for(JoinSpec join : ((FilterableQuery)query.getStatement()).getFilters())
					{
						this.context.setField("TableName", join.getTableName());
						this.context.setField("ColumnName", join.getColumnName());
						this.context.setField("@isschema", "true");
						this.context.emit();
					}
				}
				else
				{
					for(TableRef2 table : ((QueryBuilder)query.getStatement()).getTables())
					{
						this.writeColumns(table.getTableInfo(), schema, true);
					}
				}
			}
			else if(crossPagedQuery) 
			{
				this.writeColumns(statementInfo.getTableInfo(), schema, true);
			}
		}
		
		// the token of the next page: the continuation the response gave and the count of the rows read so far;
		// the next run of the table reads it as its input rows@next
		String nextPage = null;
		int read = this.response.initDecoder();
		// A negative decoder result falls back to the page count. For example, offset 20 plus 10
		// pages gives 30, so body xyz yields nextPage xyz|30.
		read = continuationOffset + (read < 0 ? pages.size() : read);
		
		if(this.multiPartition == false && !StringUtils.isEmpty(this.response.getBody()) && (this.maxItems <= 0 || read < this.maxItems))
		{
			nextPage = this.response.getBody() + "|" + read;
		}
		
		Integer rowCounter = 0;
		
		for(ColumnData page : pages) 
		{
			// maxItems -1 never stops the loop. With maxItems 25 and offset 20, only five pages
			// are emitted.
			if(this.maxItems >= 0 && continuationOffset + rowCounter >= this.maxItems) break;
			
			// The token is set just before the last page is emitted, so it rides on the final row.
			// If the limit stops the loop first, no token is set.
			if(nextPage != null && rowCounter == pages.size() - 1)
			{
				this.context.setField("rows@next", nextPage);
			}
			this.emitPage(page);
			rowCounter++;
		}
		
		return;
	}
	
	/**
	 * Sets partitionkey as a one-element JSON array. A non-VARCHAR column gives [42]; a VARCHAR or
	 * unknown column gives ["abc"]. A null filter sets nothing.
	 */
	private void applyPartitionKey(SqlQueryTranslator.IdFilter partitionKeyColumn) throws SqlException
	{
		if(partitionKeyColumn != null)
		{
			String strKey;
			
			if(partitionKeyColumn.getColumn() != null && partitionKeyColumn.getColumn().getSqlType() != Types.VARCHAR)
			{
				strKey = ("[" + partitionKeyColumn.getValue() + "]");
			}
			else
			{
				strKey = ("[\"" + partitionKeyColumn.getValue() + "\"]");
			}
			
			this.properties.set("partitionkey", strKey);
		}
	}
	
	/**
	 * Shared through the state store under sessionToken; reset clears it to an empty string.
	 */
	class SessionTokenHolder implements Resettable
	{
		private String token = "";
		
		public SessionTokenHolder() {}
		
		public String getToken() { return token; }
		public void setToken(String token) { this.token = token; }
		@Override
		public void reset() throws Exception { token = ""; }
	}
	
	/**
	 * Indexes the metadata columns by lowercased name. It then maps each plain column reference to
	 * the metadata of its projection name, and a failed lookup skips that column. Unless
	 * databaseFallback is set, each projection also gets an empty entry in a fresh columnOptions.
	 */
	private void loadResourceMap() 
	{
		this.columnOptions = new ColumnOptions();
		
			for(ColumnInfo2 info : resultMeta.getColumns())
			{
				this.resourceIdsByName.put(info.getName().toLowerCase(), info);
			}
			
			Vector columns = columnDefs.getSelectItems();
			
			for(int i = 0 ; i < columns.size(); i++)
			{
				SqlQueryTranslator.Projection projection = ((SqlQueryTranslator.Projection)columns.get(i));
				Column column = projection.getExpression();
				
				this.columnOptions.put(projection.getName(), "");
				
				if(column instanceof ColumnRef && !(column instanceof SqlFunction) && !(column instanceof AliasedValue) && this.databaseFallback == false)
				{
					try
					{
						ColumnInfo2 info = this.resultMeta.getColumn(projection.getName());
						this.resourceIdsByName.put(column.getName().toLowerCase(), info);
					}
					catch(SqlException e) 
					{
					}
				}
			}
	}
	
	/**
	 * Builds a PUT body. It GETs the stored document raw, parses it into an element tree, merges
	 * in the statement's insert values, and serializes the result.
	 */
	private String buildDocumentPayload() throws SqlException 
	{
		PropertyBag[] rows = this.writeColumn(resourceUrl, partitionKeyValue.toLowerCase(), DOCS_PATH, "/json", false);
		String json = rows[0].get("result");
		XmlElementCollector parser = new XmlElementCollector();
		Vector columns = new Vector();
		Vector elements = parser.parse("/json", "json", json, false);
		
		columnDefs.collectInsertValues(columns, elements, null);
		
		PropertyTreeUtils.mergeNodes(elements, columns, 1);
		
		return PropertyTreeUtils.toText(elements, false);
	}
	
	/**
	 * Sends a GET with a copy of the current properties plus its own token, date, repeat element
	 * and URL. The partition key is applied before the copy so that it is included. A
	 * non-flattened call leaves the shared opSettings in RAW mode until execute sets its flatten
	 * mode. A response with no rows fails with a 500 error.
	 */
	private PropertyBag[] writeColumn(String url, String resourceId, String resourceType, String repeatElementXpath, boolean flatten) throws SqlException 
	{
		PropertyBag p = this.context.createProperties();
		applyPartitionKey(columnDefs.getIdFilter());
		StringUtils.copyProperties(this.properties, p, false);
		p.set("token", this.getAuthToken("GET", resourceId, resourceType));
		p.set("x-ms-date", this.dateHeader);
		p.set("repeatelementxpath", repeatElementXpath);
		p.set("requesttype", "GET");
		if(!flatten) this.opSettings.setFlattenMode(FlattenMode.RAW);
		p.set("url", url);

		PropertyBag[] rows = this.context.fetch(new QueryPageHandler() , p);
		
        if(rows.length == 0)
        {
			throw ErrorFactory2.create("500", "The requested document, does not exist.");
        }

		return rows;
	}
    
    /**
     * Called back for each returned page during context.run, and the first page fixes
     * columnIndexMap. Single-partition pages are kept only while the offset is under the limit.
     * Multi-partition pages are not kept; they emit a continuation and a document count instead.
     */
    @Override
    public void handleRow(PropertyBag page) throws SqlException 
    {
		if(columnIndexMap == null)
		{
			columnIndexMap = page.getColumnIndex();
		}
		
		Vector rowMatrix = page.getRows();
		String body = this.response.getBody();

		if(multiPartition == false)
		{
			if(this.maxItems <= 0 || this.continuationOffset <= this.maxItems - 1) 
			{
				if(this.emittedCount < this.columnIndexMap.size())
				{
					Vector columns = this.columnDefs.getSelectItems();
					
					for(int i = 0; i < columns.size(); i++)
					{
						SqlQueryTranslator.Projection p = (SqlQueryTranslator.Projection)columns.get(i);
						Column col = p.getExpression();
						
						if(col instanceof ColumnRef)
							this.lookupDatabaseRid(((ColumnRef)col).getName().toLowerCase());
						else if(col instanceof ColumnSpec2)
							this.lookupDatabaseRid(((ColumnSpec2)col).getName().toLowerCase());
					}
					
					this.emittedCount = this.columnIndexMap.size();
				}
				
				// Column types are sampled from at most rowScanDepth pages, and only on a request
				// that has no continuation.
				if(rowCount < this.rowScanDepth && StringUtils.isEmpty(this.continuationToken))
				{
					this.loadColumnValues(this.columnIndexMap, rowMatrix, this.resourceIdsByName, this.typeDetection);
				}

				rowCount++;
				pages.add(new ColumnData(this.columnIndexMap, rowMatrix));
			}
		}	
		else
		{
			if(!StringUtils.isEmpty(body))
			{
				// Keeps the range part of r1|old, so a body of new makes the field r1|new.
				if(continuationToken != null && continuationToken.contains("|"))
				{
					String[] tokenValues = StringUtils.split(continuationToken, "|");
					continuationToken = tokenValues[0]; 
				}
				
				synchronized(columnIndexMap)
				{
					this.context.setField("continuationToken", continuationToken + "|" + body);
				}
			}
			
			String documentsCount = "";
			String resourcesAvailable = (String)this.response.executor.getResponseHeaders().get("x-ms-resource-usage"); 
			
			if(!StringUtils.isEmpty(resourcesAvailable))
			{
				// Takes the value after = in the documentsCount entry, so documentsCount=123 gives
				// 123. The field is empty when the header or the entry is missing.
				String[] tokens = StringUtils.split(resourcesAvailable, ";");
				for(String token : tokens)
				{
					if(StringUtils.startsWith(token, "documentsCount", true))
					{
						documentsCount = token.substring(token.indexOf("=") + 1);
						break;
					}
				}
			}
			
			synchronized(columnIndexMap)
			{
				this.context.setField("documentsCount", documentsCount);
			}
			this.context.emit();
		}
	}
	
	/**
	 * Maps a dot-notated column name to the column index of its last name segment,
	 * or of its alias when the alias map knows the column.
	 * @param colName
	 */
	private void lookupDatabaseRid(String colName)
	{
		// With separator . and no alias entry, a.b.c gets the index of c when c is known. An
		// aliased name gets the index of its lowercased alias target instead.
		if(colName.contains(this.separator + "") && aliasMap.containsKey(colName) == false)
		{
			String nestedSpec = colName.substring(colName.lastIndexOf(this.separator) + 1);
			
			if(this.columnIndexMap.containsKey(nestedSpec))
			{
				Integer colIdx = (Integer)this.columnIndexMap.get(nestedSpec);
				this.columnIndexMap.put(colName, colIdx); //so we can reference below by dot notated column
			}
		}
		else if(this.aliasMap.containsKey(colName))
		{
			String simpleName = ((String)this.aliasMap.get(colName)).toLowerCase();
			
			if(this.columnIndexMap.get(simpleName) != null)
			{
				Integer colIdx = (Integer)this.columnIndexMap.get(simpleName);
				
				if(colIdx != null)
				{
					this.columnIndexMap.put(colName, colIdx); //so we can reference below by dot notated column
				}
			}
		}
	}
	
	private void emitPage(ColumnData page) throws SqlException
	{
		if(columnIndexMap == null)
		{
			columnIndexMap = page.getColumnIndex();
		}
		
		Vector rowMatrix = page.getColumns();
		
		if(query != null && query.getType() != StatementType.SELECT)
		{
			this.context.getRow().setValue("@affectedrows", rowCount + "");
			this.context.emit();
		}
		 
        this.context.getRow().setColumnIndex(this.columnIndexMap);
        this.context.getRow().setRows(rowMatrix);
		this.context.emit();
	}
	
	@Override
	public String prepareQuery() {
		return null;
	}
}
