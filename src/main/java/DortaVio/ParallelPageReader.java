package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * The reader for parallel query.
 * This type read query data from jobs concurrently.
 */
public class ParallelPageReader extends AbstractPageReader implements JobCallback{
	
	/**
	 * Key under which the page buffer is put in the state store; prepareJob hands the same store
	 * to every job.
	 */
	public static String chunkBufferKey = "chunkbuffer";	
	
	/// <param name="parentgroup">The parent executor.</param>
	/// <param name="connection">the connection.</param>
	/// <param name="connectionProp">the connection properties</param>
	/// <param name="currentAction">The request.</param>
	/// <param name="sql">the query statement.</param>
	/// <param name="state">the state object for pagination query.</param>
	/// <param name="limit">the row limit.</param>
	public ParallelPageReader(AbstractQueryExecutor parentgroup, 
			Connection2 connection, QueryContext2 connectionProp, 
			Hashtable vars, QueryRequest currentAction, QueryStatement sql, 
			ColumnList2 state, Object callType, int startRow, int limit) throws SqlException
	{
		super(parentgroup,  connection, connectionProp, vars, currentAction, sql, callType, startRow);
		
		// rowCount starts at 0 and only grows as pages are read.
		this.rowCount = 0;
		this.limit = limit;
		this.requestContext = state;
	}
	
	/// <summary>
	/// try to load next page from the page provider
	/// </summary>
	@Override
	public boolean readNextPage() throws Exception
	{
		// The executor exists only after fetchRows has run and jobs were added; without it there
		// are no more pages.
		if (this.parallelExecutor == null)
			return false; 
		
		// Failures recorded by job setup, by addRowsJob or by a failed job are rethrown here on
		// the reader's thread.
		if (this.failure != null)
		{
			throw this.failure;
		}
		
		boolean jobEnd = false;		
		if(this.logger!=null)
		{
			int pageIndex = this.pageProvider.getPageIndex();
    		StringBuilder builder = new StringBuilder();
    		// Example: with pageBufferSize 50, page 123 is logged with offset 23 and group 2.
    		int pageOffset = pageIndex % this.pageBufferSize;
    		int pageGroup = pageIndex / this.pageBufferSize;
			builder.append("[Read] prepare read page [")
			       .append(pageIndex)
			       .append(", ")
			       .append(pageOffset)
			       .append("/")
			       .append(pageGroup)
			       .append("].");
			this.logger.log(builder.toString(),
				2, "EXEC", "Page  ");
		}
		// The same start time is passed to every nextPage call in this loop.
		long startTime = System.currentTimeMillis();
		
		// get data from pageProvider
		while (true)
		{
			this.rows = this.pageProvider.nextPage(startTime);
			
			// check if all the job finished 
			if(this.rows == null)
			{
				// jobs is non-null here because the executor is created only when jobs exist. The
				// loop ends only when every job has reported completion; otherwise it waits up to
				// about 20 ms on the lock and polls again.
				if(this.completedJobs.get() == this.jobs.size())
				{
					this.logger.log("All the query job completed. Jobs count [" 
							+ this.jobs.size() + "]"
							, 2, "SQL "
							, "Transc");
					jobEnd = true;
					break;
				}
				
				// wait briefly
				synchronized(lock)
				{
					WaitUtils.waitOn(lock, 20);
				}
			}
			
			if (this.rows != null)
			{
				// rowCount is the total across all pages read so far.
				this.rowCount +=this.rows.size();
	            break;
			}
	    }
		// check if read data successfully
		if(this.rows == null)
		{
			// if job ends, stop all the job
			if(jobEnd
			   )
			{
				// stop jobs
				this.parallelExecutor.stop();
			}
			
	        // Rows are null only after the all-jobs-completed break, so this result always means
	        // the read is finished and the executor is stopped.
	        return false;
		}
		 
		return true;
	}
	
	@Override
	public String getRowCountText() throws Exception
	{
		return StringUtils.intToString(this.rowCount);
	}
	
	/// <summary>
	/// Returns the current rows, initializing the page provider on first use.
	/// </summary>
	/// <returns></returns>
	@Override
	protected List<ResultRow> fetchRows() throws Exception
	{
		// initialize page provider if not already.
		if (this.parallelExecutor == null)
			this.initPageProvider();
				
		// The first call creates the executor and reads the first page from the current
		// collection; later calls return the rows of the latest page.
		return this.rows;
	}
	
	// add the query jobs
	@Override
	public void addRowsJob(String parentCollectionRid)
	{
		// Errors are stored instead of thrown and come out on the next readNextPage.
		try{		
			// default information for current row
	        ResultRow parentCollectionRow = this.defaultInfo.newRow();
	        
	        // format the default information
	        StringUtils.applyInputs(this.defaultInfo.getInputRow(), parentCollectionRow, false);
	        // The parent rid goes into rows@next of the row that the new job receives.
	        parentCollectionRow.set("rows@next", parentCollectionRid);
	    	        
	        // create the job for this rid
	        CollectionJob action = new CollectionJob(parentCollectionRid, parentCollectionRow);
            
			this.addJob(action);
		}
		catch(Exception ex)
		{
			this.failure = ex;
		}
	}
    
	// add query job
	public void addJob(CollectionJob job) throws SqlException
	{
		// Jobs must be added before the first fetchRows, because initPageProvider submits only the
		// jobs present at that time.
		if(this.jobs == null)
		{
			this.jobs = new ArrayList<>();
		}
		
		this.jobs.add(job);
	}
    
    
	// close the parallel executor
	@Override
	public void close() throws Exception
	{
	     // The executor is stopped before the page provider is closed. Both fields are nulled, so
	     // a second close does nothing.
	     if(this.parallelExecutor != null)
   	     {
	           this.parallelExecutor.stop();
	           this.parallelExecutor = null;
	     }

		// stop page provider
		if(this.pageProvider != null)
		{
			this.pageProvider.close();
			this.pageProvider = null;
			this.logger.log("Parallel page provider closed.", 
					2, "SQL ", "Messag");
		}
	}
    
	// initialize the page providers 
	private void initPageProvider() throws Exception
	{
		// the start time
		if(this.startTime == 0)
			this.startTime = System.currentTimeMillis();
		
		// create a page provider that may get data from current collection
		// get data from current collection
		PageReader provider = 
				this.dataProvider.createReader(this.defaultInfo, this.owner, this.DialectInfo);
		
		attachReader(this.logger,
				provider);
		
		// open current page reader
		this.rows = provider.readPage();
		// if there are job defined, create page provider to get data from the jobs
		if (this.jobs != null)
		{
			// create page provider
	        	this.pageBufferSize = StringUtils.toInt(this.logger.getProperty("PageBufferSize"), 50);
	        	// The parallel level comes from the ParallelLevel property, else from the
	        	// configured value, else 2. The buffer size defaults to 50.
	        	int maxParallelLevel = StringUtils.toInt(this.logger.getProperty("ParallelLevel"), 
	        			this.logger.getInt(ConfigKey.ParallelLevel, 2));
	        	
	        	// Any ORDER BY clause lowers the page length from 2 to 1.
	        	int pageLength = 2;
	        	StateStore stateStore = (StateStore)this.defaultInfo.getObject(
	        			"statestore");

	        	// get order by clauses
	        	ColumnList<OrderItem> orderClause = this.query.getOrderBy();
	        	if (orderClause != null && orderClause.size() > 0)
	        	{
	        		pageLength = 1;
	        	}
	        this.parallelExecutor = new ParallelExecutor(this,maxParallelLevel);	        	
        	
        	// enqueue all the page jobs
        	this.pageProvider = new PageBuffer(
        			this.pageBufferSize, pageLength, 
        			this.logger);
	        	
        	// defaultInfo must hold a StateStore under "statestore" whenever jobs exist. The
        	// buffer is stored before any job is submitted.
        	stateStore.put(chunkBufferKey, this.pageProvider);
        	        	
		    // page job order in query job
        	for(int i = 0; i < this.jobs.size(); i++)
        	{
        		// Jobs are submitted in the order they were added.
        		ScriptAction job = this.jobs.get(i);
                	
	        	// running the query
	        	this.parallelExecutor.submit(job);     
        	}
		}
	}
	
	//////////////////////////////////////////////JobCallback implementation///////////////////////////
	@Override
	public void prepareJob(JobGroup group) 
	{
		// the object that for execution query
		        QueryExecutionContext execution = new QueryExecutionContext();
		        // Every job shares this reader's owner, start row, limit, query and cursor state.
		        execution.owner =  this.owner;
		        execution.startRow = this.startRow;
		        execution.query = this.query;
		        execution.maxRows = this.limit;
		        execution.callType = CallType.CALL_TABLE_DATA;
		        execution.cursorState = this.requestContext;
		        execution.engine = this.dataProvider
		        		.getSchemaLocator();
		        
		        // A SqlException is stored for readNextPage to rethrow; the context is still
		        // attached to the group.
		        try
		        {
		        	
		        	PagedQuery queryObj = new PagedQuery(this.request
		        			, execution.query
		        			, execution.cursorState
		        			, execution.startRow
		        			, execution.owner
		        			, execution.maxRows
		        			, execution.callType
		        			, null);
		        	
		        	execution.properties = (QueryContext2) execution.engine.execute(queryObj, null);
		        	
		        	// Each job receives the shared state store, and this reader as "pageprovider".
		        	execution.properties.setObject("statestore", 
		        			this.defaultInfo.getObject("statestore"));
		        	execution.properties.setObject("pageprovider", this);
		        }
		        catch(SqlException ex)
		        {
		            this.failure = ex;
		        }	        
	    
	        group.setContext(execution);
	}

	@Override
	public void onJobStart(JobGroup group) {
	}

	@Override
	public void onJobEnd(JobGroup group) {
	}

	@Override
	public void initJob(JobGroup group, ScriptAction action) {
		// Only CollectionJob actions receive the logger.
		if(action instanceof CollectionJob)
		{
			CollectionJob bindJob =(CollectionJob)action;
			
			bindJob.setLogger(this.logger);
		}
	}

	@Override
	public void onJobCompleted(JobGroup group, ScriptAction jobAction) {
		this.logger.log("Job [" + jobAction.getName() + "] completed."
				, 2
				, "SQL "
				, "Messag");
		
		// The counter is atomic because completions are counted from job callbacks while
		// readNextPage reads it.
		this.completedJobs.incrementAndGet();
		
	}

	/**
	 * A failed job does not increase completedJobs; its exception is rethrown by the next
	 * readNextPage.
	 */
	@Override
	public void onJobFailed(JobGroup group, ScriptAction jobAction, Exception ex) {
		// save the exception
		this.failure = ex;
		
	}
	
	class QueryExecutionContext
	{
		Object owner ;
		int startRow ;
		int maxRows ;
		QueryStatement query;
		CallType callType;
		QueryContext2 properties;
		SchemaLocator engine;
		ColumnList2 cursorState ;
		
	}
	
	/**
	 * Monitor used only for the short polling wait in readNextPage.
	 */
	private Object lock = new Object();
	private AtomicInteger completedJobs = new AtomicInteger(0);
	// the error raised during query executing
	private Exception failure;
	
	// the parallel executor
	private ParallelExecutor parallelExecutor;
	
	// the page buffer size
	private int pageBufferSize;
	
	// current total, refresh when page read
	private int rowCount;
	
	/**
	 * Passed to each job as maxRows.
	 */
	private int limit; // the limit
	private ColumnList2 requestContext;
	
	// page provider , read from buffer runs in background threads
	private PageBuffer pageProvider;
	private ArrayList<ScriptAction> jobs;
}
