/*
 * Runs parsed SQL statements for a connection, either passing them straight to a wrapped data
 * source or evaluating them and splitting SELECTs with a Decomposer. executeQuery is the main
 * entry: it checks passthrough, evaluates pushdown support, and then bypasses, executes a
 * decomposed plan, or falls back to executeDecomposed, which opens a ResultCursor2.
 * executeWithContext stores a filter and source table in instance fields for the length of one
 * call down the connection's executor chain, and executeQuery and executeDecomposed read them.
 * UPDATEs with ORDER BY are rewritten into a SELECT plus one UPDATE per row. Metadata and
 * transaction calls are forwarded through protected hooks, and static fields keep a console trace
 * of nested execution contexts shared by all instances.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;

public class ExecutionModel implements QueryPlanner
{
	private MetadataReader dataSource;
	private DateRangeContext connection; 
	/**
	 * Set when the data source itself implements QueryPlanner; shouldDelegate then routes execute
	 * calls to it, except for RemoteTable selects.
	 */
	private boolean wrapsExecModel;
	/**
	 * Begun in executeQuery for each evaluated SELECT, finished in completeQuery, and handed to
	 * every iterator built by createExecutor.
	 */
	private OperationContext txManager = new OperationContext();
	private PageConfig pageConfig;
	/**
	 * Set only while executeWithContext runs its chain call, and passed to the cursor in
	 * executeDecomposed.
	 */
	private TableRef2 sourceTable;

	/**
	 * executeQuery takes this value and resets it to null, so a filter set by executeWithContext
	 * reaches at most one executeQuery call.
	 */
	private Filter currentFilter = null;

    private static int  instanceCounter = 0;
	/**
	 * Taken from the static counter at construction: the first instance gets 0, the next 1. It is
	 * used only in describeContext text.
	 */
	private int instanceId = instanceCounter++;


	public static boolean verbose = false;
	public static boolean traceEnabled = false;
	public static int tracedContextId = 0;
	/**
	 * Copied from traceEnabled once, at class initialization; setting traceEnabled later does not
	 * change this flag.
	 */
	public static boolean traceEvaluation =   traceEnabled;
	/**
	 * Shared by all instances; each entry is {context text, Integer context number}, with the
	 * newest entry last.
	 */
	public static List<Object[]> contextStack = new ArrayList<Object[]>();
    /**
     * Only ever incremented, so every entered context gets a new number.
     */
    private static int contextDepth = 0;
    /**
     * Number of the context that traceResult last popped; a second report for the same top entry
     * is ignored.
     */
    private static int lastExitedContext= 0;
	
	public ExecutionModel( MetadataReader dataSource )
	{
		this.dataSource = dataSource;

		Checks.require (  this.dataSource != null, "You should pass data source instance to ExecModel c-tor");
		// A reference check: passing the instance itself as its own data source would send every
		// forwarded call back into this object.
		Checks.require ( this.dataSource != (Object) this, "When class is inherited, you cannot use 'this' instance as argument value in c-tor. You should override ExecModel methods instead.");
		
		this.wrapsExecModel = this.dataSource instanceof QueryPlanner;
		// With no connection, initPageSize returns at once and no functions are registered, so the
		// shared DEFAULT config is kept unchanged.
		pageConfig = PageConfig.DEFAULT;

		initPageSize();
	}
	
	public ExecutionModel( DbConnection connection, MetadataReader dataSource )
	{
		// A new PageConfig copied from DEFAULT's size and mode, so that initPageSize's setPageSize
		// changes only this instance's copy.
		this( connection, dataSource, new PageConfig( PageConfig.DEFAULT.getPageSize(), PageConfig.DEFAULT.getMode() ) );
	}
	
	public ExecutionModel( DbConnection connection, MetadataReader dataSource, PageConfig pageConfig )
	{
		// The connection must really be a DateRangeContext, or this cast throws
		// ClassCastException.
		this.connection =  (DateRangeContext) connection;
		
		this.dataSource = dataSource;
		
		Checks.require (  this.dataSource != null, "You should pass data source instance to ExecModel c-tor");
		Checks.require ( this.dataSource != (Object) this, "When class is inherited, you cannot use 'this' instance as argument value in c-tor. You should override ExecModel methods instead.");
		this.wrapsExecModel = this.dataSource instanceof QueryPlanner;

		registerFunctions();

		this.pageConfig =  pageConfig;

		initPageSize();
	}
	
	/**
	 * No data source, no function registration and no page-size setup. A subclass using this must
	 * override the protected hooks below, since each base version requires a non-null dataSource.
	 */
	protected ExecutionModel( DbConnection connection )
	{
		this.connection =  (DateRangeContext) connection;
		dataSource = null;
		this.pageConfig =  PageConfig.DEFAULT;
	}
	
	@Override
	public DateRangeContext getConnection() { return this.connection; }

	@Override
	public Evaluator getEvaluator() throws Exception
	{	
		// A data source that is also an Evaluator is preferred over the connection's evaluator.
		if( this.dataSource instanceof Evaluator )
			return (Evaluator) this.dataSource; 
		else
			return getConnection().getEvaluator(); 
	}

	@Override
	public PageConfig getPageConfig() { return this.pageConfig; }

	@Override
	public MetadataReader getDataSourceChain() { return this.getConnection().getExecutor(); }

	@Override
	public QueryRequest wrapQuery(QueryRequest query, ParsedStatement query2 )
	{
		return  new WrappedRequest( query, new QueryStatement( query2, 1 ) );
	}

	
	@Override
	public ProcessingContext execute( JoinVisitable select, TableRef2 table, JoinType join ) throws Exception
	{
		// When the data source is itself a planner, a RemoteTable is still handled here by
		// createExecutor.
		return shouldDelegate(select) 
			? ((QueryPlanner)dataSource).execute(select, table, join)
			: createExecutor(select, table, join);
	}
	
	@Override
	public void logQuery(QueryRequest query)
	{
		DateRangeContext conn = getConnection();
		LogWriter w = conn.getLogWriter();

        if( w != null )
        {
        	// Falls back to the parsed statement's toString when no SQL text was kept.
        	String sql = query.getStatement().getParsed().getSql();
        	
        	if( sql == null )
        		sql = query.getStatement().getParsed().getStatement().toString();
        	
			String connectionInfo = conn.getProperty( "_userconnection" );
	
			// Level 3 entry: {0} is the "_userconnection" property, {1} the message, and {2} and
			// {3} the two tags.
			String msg = MessageFormatter.format( "Executing query: [{0}]", new Object[] { sql } );
			w.log(
					3,
					"",
					"[{0}|Q-Id]\t[{2}|{3}] {1}",
					new String[] { connectionInfo, msg, "EXEC", "Normlz" },
					"EXEC",
					"Normlz"
				 );
        }
	}
	
	/**
	 * Chooses the page size from the PageSizeValueSource property. "Fixed" uses FixedPageSize
	 * times five, "ConnectionString" uses the PageSize property times five, and anything else uses
	 * SQLEngineCacheSize unchanged. The first two must give a positive result, or a
	 * RuntimeException is thrown.
	 */
	private void initPageSize() throws RuntimeException
	{
		if (connection == null)
			return;

		int nPageSize = -1;
		boolean checkPageSize = true;
		String pageSizeType = connection.getProperty(ConnectionProperty.PageSizeValueSource, "Other");

		if (StringUtils.equalsIgnoreCase(pageSizeType, "Fixed"))
		{
			// Example: FixedPageSize 200 gives 1000; a missing property gives -1 * 5 = -5, which
			// the check below rejects.
			nPageSize = 5 * connection.getProperty(ConnectionProperty.FixedPageSize, -1);
		}
		else if (StringUtils.equalsIgnoreCase(pageSizeType, "ConnectionString"))
		{
			int nRawPageSize = -1;
			String sRawPageSize = connection.getProperty("PageSize");
			if (sRawPageSize != null)
			{
				try
				{
					// A value that fails to parse leaves -1, so the product is -5 and the check
					// below throws.
					nRawPageSize = new Integer(sRawPageSize);
				}
				catch (Exception e)
				{
					if (DebugLog.isEnabled()) DebugLog.log("Wrong connection property 'PageSize' value: " + sRawPageSize + "[" + e.getMessage() + "]", 2);
				}
			}
			else
			{
				if (DebugLog.isEnabled()) DebugLog.log("Connection property 'PageSize' is not initialized", 2);
			}
			nPageSize = 5 * nRawPageSize;
		}
		else
		{
			// This branch is not checked, so a missing or bad cache size stores -1 as the page
			// size.
			checkPageSize = false;
			String sCacheSize = connection.getProperty("SQLEngineCacheSize");
			int nCacheSize = -1;
			if (sCacheSize != null)
			{
				try {
					nCacheSize = new Integer(sCacheSize);
				}
				catch (Exception e)
				{
					if (DebugLog.isEnabled()) DebugLog.log("Wrong connection property 'SQLEngineCacheSize' (default value will be used): " + sCacheSize + "[" + e.getMessage() + "]", 2);
				}
			}

			nPageSize = nCacheSize;
		}

		if (nPageSize <= 0 && checkPageSize)
		  throw new RuntimeException("Page size is either wrong or not assigned.");

		pageConfig.setPageSize(nPageSize);
	}
	
	private ProcessingContext createExecutor( JoinVisitable select, TableRef2 table, JoinType join ) throws Exception
	{
		// RemoteTable selects get a RemoteIterator over the table itself; every other select is
		// pushed down for the given table reference.
		if( select instanceof RemoteTable )
		{
			RemoteTable t = (RemoteTable) select;
			return new RemoteIterator(dataSource, this, t, join, txManager);
		}
		else
			return new PushedQueryIterator(dataSource, this, table, join, txManager);
	}

	// 	--------------------------------------------------------------------
	// 	Technical methods / debugging use only
	// 	--------------------------------------------------------------------

	public static void traceStart(String text) throws Exception
	{ enterContext(text); }

	/**
	 * Prints and pushes a new numbered context; it does nothing unless traceEnabled. Example: the
	 * third entered context prints "#3".
	 */
	public static void enterContext(String text) throws Exception
	{
		if (!traceEnabled) return;
		System.out.println(String.format("\n<< Entering context #%d [%s] >>", ++contextDepth, text));
		contextStack.add(new Object[] {text, contextDepth});
	}
	
	private String describeContext()
	{
		// Labels trace lines with this instance's id and the number of the innermost open context,
		// or "[First entry]" when none is open.
		return "Execmodel(" + instanceId + " instance) " + (contextStack.size() == 0
			? "[First entry]" : " loop in [Context #" + ((Integer) contextStack.get(contextStack.size() - 1)[1]).toString() + "]") + " -> \n\t";
	}

	public static void traceLog(String text)
	{
		if (!traceEnabled) return;
		String adjustedText = contextStack.size() == 0 ? "" : "[Current context #" + ((Integer) contextStack.get(contextStack.size() - 1)[1]).toString() + "] ";
		System.out.println(adjustedText + text);
	}

	/**
	 * Pops the innermost context and prints either the exception or a "Getting result" line. Only
	 * when that context's number equals tracedContextId does it also print a header and every row.
	 */
	public static void traceResult(Exception e, ResultSetWrapper result) throws Exception
	{
		if (!traceEnabled) return;
		if (contextStack.size() == 0) return;

		Object [] lastContext = contextStack.get(contextStack.size() - 1);
		// The check against lastExitedContext lets nested finally blocks report the same context
		// more than once without popping a second entry.
		if (lastExitedContext == (Integer)lastContext[1]) return;
		lastExitedContext = (Integer)lastContext[1];

		contextStack.remove(contextStack.size() - 1);

		if (e != null)
		{
			System.out.println(String.format("<< Exception while getting result of context #%d [%s] (%s) >> \n\t", lastContext[1], lastContext[0], e));
			return;
		}
		System.out.println(String.format("<< Getting result of context #%d [%s] >> \n\t", lastContext[1], lastContext[0]));

		if (lastContext == null || ((Integer)lastContext[1]) != tracedContextId) return;

		ColumnInfo2[] columns = result.getColumns();
		// The header line is numbered #00000, and data rows start at #00001.
		String str = String.format("#%05d ", 0);
		String separator = " ";
		for (int i = 0; i < columns.length; ++i) str = String.format("%s|%s%s%s", str, separator, columns[i].getName(), separator);
		System.out.println(str);

		int rowCount = 0;
		try
		{
			// Printing rows moves the same cursor forward, so the caller then reads it from
			// wherever this loop stopped.
			while(result.next())
			{
				str = String.format("#%05d ", ++rowCount);
				for (int i = 0; i < columns.length; ++i)
				{
					Object v = result.getObject(i);
					str = String.format("%s|%s", str, (v == null ? "<NULL>" : v));
				}
				System.out.println(str);
			}
		}
		catch (Exception ex)
		{
			// Only the message of the original exception is kept.
			throw new Exception("[Tracing info] Getting resultset has been interrupted by exception: " + ex.getMessage());
		}
	}

	private ResultSetWrapper executeDecomposed(QueryRequest query, ColumnList2 params, int cursorType, Decomposer  part, Filter filter, String tag) throws Exception
	{
		// Opens a cursor bound to this model. Keeping the exception in e lets the finally block
		// report a failure or a result, and pop the context just entered.
		ResultCursor2 cursor = new ResultCursor2 (this.connection, this);
		Exception e = null;
		try
		{
			enterContext(tag);
			cursor.open(query, params, cursorType, part, filter, this.sourceTable);
		}
		catch (Exception ex)
		{
			e = ex;
			throw ex;
		}
		finally
		{
			traceResult(e, cursor);
		}
		return cursor;
	}

	/**
	 * Turns an UPDATE with ORDER BY into a SELECT of the assigned source columns plus the target
	 * function, ordered and limited as in the UPDATE. It then issues one UPDATE per selected row
	 * and returns the total row count.
	 */
	private ResultSetWrapper executeUpdate( QueryRequest query, UpdateStatement update, ColumnList2 params, int cursorType ) throws Exception
	{
		TableRef2 target = update.getTarget();
		ColumnList orderBy = update.getOrderBy();
		ColumnList assignments = update.getAssignments();

		ColumnList selectColumns = new ColumnList();

		for( Column column : (ColumnList<Column>)assignments )
		{
			// Only plain column references can be assigned, because their values are read back
			// from the selection by position.
			if( !(column.getExpression() instanceof Column) )
				throw new Exception("Expression cannot be assigned in UPDATE statement");
			
			selectColumns.add((Column)column.getExpression() );
		}
		
		selectColumns.add( new SqlFunction(target) );
		
		QueryBuilder builder = new QueryBuilder(update.getFrom() );
		builder.setColumns(selectColumns);
		builder.setWhere( update.getWhere() );
		builder.setOrderBy( orderBy );
		builder.setLimit( update.getLimit() );

		QueryRequest _query  = wrapQuery(query,  new ParsedStatement(builder) );
		
		// The selection runs through the executor chain with cursor type 0, not the caller's
		// cursor type.
		ResultSetWrapper rs = getDataSourceChain().executeQuery(_query, params, 0 );
		
		StringBuilder statementText = new StringBuilder();
		
		statementText.append( "UPDATE " ).append( ExpressionFormatter.getInstance().formatTable(target) ).append(" SET ");

		ColumnList2 _params = new ColumnList2(); 
		
		ColumnInfo2[] columns = rs.getColumns();
		
		for( int n = 0; n < columns.length; n ++ )
		{
			// Parameters are named "1", "2", and so on by position. With two assignments and one
			// extra column, the text is "UPDATE t SET [a]=@1, [b]=@2", and @3 is used in the
			// WHERE.
			String paramName = ((Integer)(n+1)).toString();
			_params.add( new Param(paramName, columns[n].getType(), null ) );

			if( n < assignments.size() )
			{
				if( n > 0 )
					statementText.append(", ");
				
				statementText.append( "[" ).append(((Column) assignments.get(n)).getName()).append("]");
				statementText.append( "=@").append( paramName );
			}
		}
		
		int rowsAffected = 0;
		
		MetadataReader _ds = getDataSourceChain();
		
		while( rs.next() )
		{
			StringBuilder where =   new StringBuilder().append( statementText ).append(" WHERE ");
			
			// The parameter list is shared by all rows, and each row overwrites the values before
			// its statement runs.
			for( int n = 0; n < columns.length; n ++ )
			{
				Param param = _params.get(n); 
				Object value = rs.getObject(n);
				
				param.setValue(value);
				
				// Assignment columns only supply values; the WHERE is built from the remaining
				// columns.
				if( n < assignments.size() )
					continue;
	
				// The first WHERE column, at index assignments.size(), gets no AND in front of it.
				if( n > assignments.size() )
					where.append(" AND ");
				
				where.append( "[" ).append( columns[n].getName() ).append( "]" );
				
				// A null must be matched with IS NULL, because "=@k" would not match a null value.
				if( value == null )
					where.append(" IS NULL");
				else
					where.append( "=@" ).append( param.getName() );
			}
			
			_query  =  wrapQuery(query, ParsedStatement.parse(where.toString()) );

			logQuery(_query);
			
			// Each statement is logged and then run through the chain; the affected counts are
			// added up.
			rowsAffected += _ds.executeQuery( _query, _params, cursorType ).getRowCount();
		}
		
		return new CountResult(rowsAffected);
	}
	
	// 	--------------------------------------------------------------------
	// 	QueryPlanner 
	// 	--------------------------------------------------------------------


    @Override
    public ResultSetWrapper executeWithContext(QueryRequest query, ColumnList2 params, int cursorType, boolean decompose, Filter filter, TableRef2 table) throws Exception
    {

        // The decompose path evaluates the statement and runs it as a plan via executeDecomposed,
        // without the SELECT check below.
        if (decompose)
        {
            QueryStatement stmt = query.getStatement();
            Decomposer decomposer = new Decomposer(stmt.getParsed().getStatement(), getConnection(), pageConfig);
            decomposer.decompose(getEvaluator().evaluate(stmt), true);
            return executeDecomposed(query, params, cursorType, decomposer, filter, (traceEnabled ? describeContext() + "Direct recursion" : null));
        }

        // Outside decomposition only SELECT is accepted.
        if (!SelectChecker.isSelectQuery(query.getStatement()))
            throw new Exception("Provider doesn't support query: " + ExpressionFormatter.getInstance().format(query.getStatement().getParsed().getStatement()));

        MetadataReader dataSource = getDataSourceChain();
        // These fields are read by executeQuery and executeDecomposed if the chain call comes back
        // into this instance; the finally block clears them even when the call throws.
        currentFilter = filter;
        sourceTable = table;

        try
        {
            traceLog("*** Executing via IDataAccess chain top entry *** -> \n\t"
                    + query.getStatement().getParsed().getStatement().toString());
            logQuery(query);
            return dataSource.executeQuery(query, params, cursorType);
        }
        finally
        {
            this.currentFilter = null;
            this.sourceTable = null;
        }
    }

	@Override
	public void close() throws Exception
	{
		// Closes the data source and then re-initializes the debug log with this connection.
		this.dataSource.close();

		DebugLog.init(connection);
	}


	@Override
	public void reset() throws Exception
	{ this.dataSource.reset(); }

	@Override
	public MetadataReader getExecutor() throws Exception
	{ return this.dataSource; }
	
	@Override
	public ResultSetWrapper executeQuery(QueryRequest query, ColumnList2 params, int cursorType) throws Exception
	{
		QueryStatement stmt = query.getStatement();

		// Passthrough comes from the Connection2 flag when there is one, otherwise from the
		// "QueryPassthrough" property, which defaults to false.
		boolean passthrough = (connection instanceof Connection2) ? 
			((Connection2)connection).isQueryPassThrough() :
			StringUtils.parseBoolean(connection.getProperty("QueryPassthrough"), false);

		if (passthrough)
   	          return dataSource.executeQuery(query, params, cursorType);

		// The filter is taken and cleared before any branch, so it is cleared even on non-SELECT
		// paths.
		Filter filter = currentFilter;
		currentFilter = null;

		if (SelectChecker.isSelectQuery(stmt) && !shouldDelegate(stmt.getParsed().getStatement()))
		{
			Object deb = null;
			
			if( traceEnabled )
			{
				String msg = describeContext() + stmt.getParsed().getStatement().toString();
				System.out.println(msg);
			}
			
			// A SELECT without a select clause throws the parse error when there is one.
			Clause query2 = stmt.getParsed().getSelect();
			if(query2 == null)
			{
				Exception error = stmt.getParsed().error;
				if( error == null )
					error = new Exception( "Wrong query object" );

				throw error;
			}
			
			// Matched by getTxManager().finish() in completeQuery.
			getTxManager().begin();

			Decomposer part = new Decomposer( query2, getConnection(), pageConfig );			
			// Evaluation runs only with no filter and a data source; otherwise the undecomposed
			// plan goes straight to executeDecomposed.
			if (filter == null && dataSource != null)
			{
				long start = System.currentTimeMillis();
				ClauseVisitor visitor = getEvaluator().evaluate( stmt );
				ClauseStatus status = visitor.getStatus();
				if (traceEnabled)
				{
					String evalTimeString = String.format(" (evaluated in %d msec)", System.currentTimeMillis() - start);
					System.out.println("Evaluation result -> " + status + evalTimeString);
				}
				
				
				switch( status )
				{
					// Complete: the whole query can be pushed down, so the data source runs it
					// unchanged.
					case Complete: // Pushed down and bypassed ...
					{
						ResultSetWrapper res = null;
						Exception e = null;
						try
						{
							enterContext("Execmodel bypassed ->\n\t" + query2);
							res = this.dataSource.executeQuery(query, params, cursorType);
						}
						catch (Exception ex)
						{
							e = ex;
							throw ex;
						}
						finally
						{
							traceResult(e, res);
						}
						return res;
					}
					case Partial:
					{
						// Partial and the default case both decompose; they differ only in the
						// flag passed to decompose.
						part.decompose( visitor, false );
						break;
					}
					default:
						part.decompose( visitor, true );
						break;
				}

				if (traceEvaluation) this.logUnsupported( visitor.getUnsupported(), part.getClauseType());

				// The plan may run the query itself; a null result falls through to cursor
				// execution below.
				ResultSetWrapper result = part.execute(query, params, cursorType, this, connection);
				if( result != null )
					return result;
			}

			return executeDecomposed(query, params, cursorType, part, filter, traceEnabled
				? "Decompose and execute evaluated query ->\n\t" + query2 : null);
		}
		else if( dataSource != null )
		{
			JoinVisitable select = stmt.getParsed().getStatement();
			
			if( select instanceof UpdateStatement )
			{
				UpdateStatement update =   (UpdateStatement) select;
				ColumnList orderBy = update.getOrderBy();
				// Only an UPDATE with a non-empty ORDER BY is rewritten; every other non-SELECT
				// goes to the data source unchanged.
				if( orderBy != null && orderBy.size() > 0 )
    		    	return executeUpdate( query, update, params, cursorType );
			}

			return this.dataSource.executeQuery(query, params, cursorType);
		}
        else
        	throw new Exception("Provider doesn't support query: " + stmt.getParsed().getSql() );
			
	}

	/**
	 * Prints each construct the evaluator could not push down, by predicate operator, column name,
	 * table name or partial-clause marker.
	 */
	private void logUnsupported(List<Object> unknown, ClauseType clauseType)
	{
		if (traceEnabled) System.out.println("Pushing level -> " + clauseType);
		if (unknown == null) return;
		for (Object o : unknown)
		{
			String text = "not supported: ";
			if (o instanceof BinaryPredicate) text += (" operator " + ((BinaryPredicate)o).getOperator());
			else if (o instanceof Column) text += ((Column)o).getName();
			else if (o instanceof TableRef2) text += ((TableRef2)o).getName();
			else if (o == ClauseMarker.PARTIAL_WHERE) text += " WHERE (partial only)";
			else if (o == ClauseMarker.PARTIAL_GROUP_BY) text += " GROUP BY (partial)";
			else text += o;
			System.out.println(text);
		}
	}
		
	private boolean shouldDelegate( JoinVisitable select )
	{
		// RemoteTable selects are never delegated, even when the data source is a planner.
		return wrapsExecModel && !(select instanceof RemoteTable);
	}

	/**
	 * Registers the function handlers with the connection; the connection-less constructors skip
	 * this.
	 */
	private void registerFunctions()
	{
		DateRangeContext conn = this.connection;
		if( conn == null )
			return;
		
		conn.register( new FixedSizeKey() );
		conn.register( new MathFunction() );
		conn.register( new DateFunction() );
		conn.register( new TextFunction() );
		conn.register( new CastFunction() );
		conn.register( new SystemFunction() );
		conn.register( new DefaultHandler() );
		conn.register( new DefaultValueFunction() );
		conn.register( new AggregateFunction() );
		conn.register( new ConditionFunction() );
		conn.register( new ConvertFunction());
	}

	@Override
	public QueryRequest createQuery(QueryStatement command) throws Exception
	{
		// The data source's own request is preferred; a null result, or no data source, gives a
		// DefaultRequest bound to the connection.
		QueryRequest r = dataSource == null ? null : dataSource.createRequest(command);
		if (r != null) return r;
		return  new DefaultRequest(getConnection(), command);
	}

	@Override
	public QueryRequest createRequest(QueryStatement command) throws Exception
	{ return createQuery(command); }

	@Override
	public QueryRequest createRequest(DbConnection session, ParsedStatement query) throws Exception
	{ return createQuery(new QueryStatement(query, 1)); }

	@Override
	public void prepare(QueryRequest query) throws Exception
	{ logQuery(query); }

	@Override
	public MetadataReader getSemiJoinExecutor() throws Exception
	{ return getDataSourceChain(); }

	/**
	 * Always decomposes with no source table; scrollable and config are not passed on.
	 */
	@Override
	public ResultSetWrapper executeScrollable(QueryRequest query, ColumnList2 params, int cursorType, boolean scrollable, PageConfig config, Filter filter) throws Exception
	{ return executeWithContext(query, params, cursorType, true, filter, null); }

	@Override
	public QueryResult getMetaData(QueryRequest q) throws Exception
	{ return null; }

	@Override
	public CatalogMetadata[] getCatalogs() throws Exception
	{ return fetchCatalogs(); }

	@Override
	public SchemaMetadata[] getSchemas(String catalog) throws Exception
	{ return fetchSchemas(catalog); }

	@Override
	public void refresh() throws Exception
	{ refreshMetadata(); }

	// 	--------------------------------------------------------------------
	// 	Transactional methods 
	// 	--------------------------------------------------------------------
	
	@Override
	public boolean isAutoCommit() throws Exception 
	{ return fetchAutoCommit(); }

	@Override
	public void setAutoCommit(boolean value ) throws Exception 
	{ storeAutoCommit(value); }

	@Override
	public void beginTransaction() throws Exception
	{ beginTx(); }

	@Override
	public void commitTransaction() throws Exception
	{ commitTx(); }

	@Override
	public void rollbackTransaction() throws Exception
	{ rollbackTx(); }

	@Override
	public int getIsolationLevel() throws Exception
	{ return fetchIsolationLevel(); }

	@Override
	public void setIsolationLevel(int value) throws Exception
	{ storeIsolationLevel(value); }

	@Override
	public void completeQuery(QueryRequest q) throws Exception 
	{ getTxManager().finish(); }

	@Override
	public void flush() throws Exception 
	{
	}

	@Override
	public TableMetadata[] getTables(String catalog, String schema, String name, String[] types) throws Exception
	{ return fetchTables(catalog, schema, name, types);	}

	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception
	{ return fetchColumns(catalog, schema, table);	}

	@Override
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception
	{ return fetchForeignKeys(catalog, schema, table, direction); }

	@Override
	public IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception
	{ return fetchIndexes(catalog, schema, table); }

	@Override
	public ProcedureMetadata[] getProcedures(String catalog, String schema, String name) throws Exception
	{ return fetchProcedures(catalog, schema, name); }

	@Override
	public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String name) throws Exception
	{ return fetchProcedureParameters(catalog, schema, name); }


	protected OperationContext getTxManager() {
		return txManager;
	}

	/**
	 * Each protected hook below requires a non-null dataSource and forwards the call to it;
	 * subclasses built without a data source override them.
	 */
	protected boolean fetchAutoCommit() throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onGetAutoCommit");
		return dataSource.isAutoCommit();
	}

	protected void storeAutoCommit(boolean value) throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onSetAutoCommit");
		dataSource.setAutoCommit(value);
	}

	protected void beginTx() throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onBeginTransaction");
		dataSource.beginTransaction();
	}

	protected void commitTx() throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onCommitTransaction");
		dataSource.commitTransaction();
	}

	protected void rollbackTx() throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onRollbackTransaction");
		dataSource.rollbackTransaction();
	}

	protected int fetchIsolationLevel() throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onGetIsolationLevel");
		return dataSource.getIsolationLevel();
	}

	protected void storeIsolationLevel(int level) throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onSetIsolationLevel");
		dataSource.setIsolationLevel(level);
	}

	protected TableMetadata[] fetchTables(String catalog, String schema, String name, String[] types) throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onGetTables");
		return dataSource.getTables(catalog, schema, name, types);
	}

	protected ColumnInfo2[] fetchColumns(String catalog, String schema, String table) throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onGetColumns");
		return dataSource.getColumns(catalog, schema, table);
	}

	protected ForeignKeyInfo[] fetchForeignKeys(String catalog, String schema, String table, int direction) throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: getForeignKeys");
		return dataSource.getForeignKeys(catalog, schema, table, direction);
	}

	protected IndexMetadata[] fetchIndexes(String catalog, String schema, String table) throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onGetIndexes");
		return dataSource.getIndexes(catalog, schema, table);
	}

	protected ProcedureMetadata[] fetchProcedures(String catalog, String schema, String name) throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onGetProcedures");
		return dataSource.getProcedures(catalog, schema, name);
	}

	protected ProcedureParameter[] fetchProcedureParameters(String catalog, String schema, String name) throws Exception
	{
		Checks.require(dataSource != null, "You should override the method: onGetProcedureParameters");
		return dataSource.getProcedureParameters(catalog, schema, name);
	}

	/**
	 * Unlike the protected hooks, these public methods call dataSource without a null check.
	 */
	public CatalogMetadata[] fetchCatalogs() throws Exception
	{ return dataSource.getCatalogs(); }

	public SchemaMetadata[] fetchSchemas(String catalog) throws Exception
	{ return dataSource.getSchemas(catalog); }

	public void refreshMetadata() throws Exception
	{ dataSource.refresh(); }
	
	private static class SelectChecker
	{
		public static boolean isSelectQuery( QueryStatement statement ) throws Exception
		{
			// Only SELECT statements pass; compareTo returns zero only for an equal StatementType.
			return statement.getParsed().getType().compareTo(StatementType.SELECT) == 0;
		}
	}

}
