/*
 * Collects parsed statements and their parameters into the first BatchStatement in the
 * connection's executor chain, then runs them as one batch. The constructor finds that delegate
 * once. The add, clear, execute and result methods forward to it, and do nothing or return empty
 * values when there is none. executeBatch may turn auto-commit off for the run: it commits on
 * success, rolls back on failure and restores auto-commit afterwards.
 */
package DortaVio;

import java.util.Hashtable;

/**
 * Object for sending the Batch Statements of various types to
 * the destination database so that to improve the performance of updates
 * and insertions to the destination database.
 */
public class BatchWriter implements BatchStatement {

    private static ColumnList2 defaultParameters = new ColumnList2();
    private Connection2 connection;
    private BatchStatement delegate;
    /**
     * Set only when findBatchDelegate throws; while it is set, every addBatch call fails with it.
     */
    private Exception delegateError;
    /**
     * Holds the SQL texts already handed to QueryRegistry since the last clearBatch; only the keys
     * are used.
     */
    private Hashtable<String,String> executedQueries;
    /**
     * Incremented after each executeBatch, whether or not the batch succeeded.
     */
    int batchNumber = 1;
    private boolean autoCommitInBatch;
    private LogWriter logger;
    private int traceLevel;
/**
 * Initialized a new BatchWriter with given SQL connection.
 * @param connection connection
 */
public BatchWriter(Connection2 connection) {
	super();
	this.connection = connection;
	executedQueries = new Hashtable<String, String>();
	try {
		delegate = BatchWriter.findBatchDelegate(connection);
	} catch (Exception e) {
		delegateError = e;  //reported when rows are added
	}
	// When true, executeBatch turns auto-commit off for the batch. The DisableAutoCommitInBatch
	// connection property overrides the option, whose default is true.
	this.autoCommitInBatch = this.connection.getBooleanProperty("DisableAutoCommitInBatch", 
                                              this.connection.getOptionBoolean(ConnectionProperty.DisableAutoCommitInBatch, true));
	traceLevel = this.connection.getVerbosity();
	logger = this.connection.getLogger();
}

@Override
public void addBatch(ParsedStatement query) throws Exception {
	addBatch(query, BatchWriter.defaultParameters);
}

@Override
public void addBatch(ParsedStatement query, ColumnList2 parameters) throws Exception {
	if(delegateError != null) throw delegateError;
	if(delegate != null) {
		// Registers each distinct SQL text once until clearBatch, before its rows reach the
		// delegate.
		registerQuery(query);
		if (logger != null && traceLevel >= 4 ) {
       	 StringBuilder sb = new StringBuilder();
       	 sb.append("Executing general addbatch operation.");
       	 sb.append(" Query:");
         sb.append(query.getStatement().toString());
         sb.append(".");
         connection.log(sb.toString(), 4, "SQL ", "Batch ");
		}
	    delegate.addBatch(query, parameters);
	    if (logger != null && traceLevel >= 4 ) {
	       	 StringBuilder sb = new StringBuilder();
	       	 
	       	 sb.append("Inserted data. Parameters:");
	       	 for(int i=0;i<parameters.size();i++){
	       		if(i != 0)
	       			 sb.append(",");
	       		Object value = parameters.get(i).getValue();
	       		if(value == null) 
	       			sb.append("[null]");
	       	    else if(value.toString() == NullMarkers.EXPLICIT_NULL)
	       	    	sb.append("EXPLICIT_NULL");
	       	    else
	       	    	sb.append(value);		
               
           } 
	       sb.append(".");
	       connection.log(sb.toString(), 4, "SQL ", "Batch ");
		}
	}
}

@Override
public void clearBatch() throws Exception {
	executedQueries.clear();
	if(delegate != null) delegate.clearBatch();
}

@Override
public int[] executeBatch() throws Exception {
	boolean isAutoCommit = false;
	try {
		// Auto-commit is switched off only if it is on now. A failure here is logged and the batch
		// still runs.
		if(autoCommitInBatch && isAutoCommitEnabled()){
			// setAutoCommit always returns true, so isAutoCommit means this call changed the mode
			// and must restore it.
			isAutoCommit = setAutoCommit(false);
		}
	} catch (Exception e) {
		connection.log(e.getMessage(), 2, "SQL ","Bulk  ");
	}

	try {
		int[] result = new int[0];
		if(delegate != null) {
		   result = delegate.executeBatch();
		   // Commits only when this call disabled auto-commit; otherwise the caller's transaction
		   // stays open.
		   if(isAutoCommit){
			  connection.commit();
		   }
	    }
		return result;
	} catch(Exception e) {		
		// Any failure, including one from the commit, is rolled back and rethrown as a
		// SqlException.
		connection.rollback();
		throw new SqlException("Batch", WriteException.getMessage(e), e);
	} finally {
	    batchNumber++;
	    if (isAutoCommit) {
	    	setAutoCommit(true);
	    }
	}
}

@Override
public int getBatchResult(int batchNumber) {
	if(delegate != null) 
		return delegate.getBatchResult(batchNumber);
	return 0;
}

@Override
public Exception getBatchError(int batchNumber) {
	
	if(delegate != null) 
		return delegate.getBatchError(batchNumber);
	return null;
}

@Override
public int getBatchCount() {
	
	if(delegate != null) 
		return delegate.getBatchCount();
	return 0;
}

private static BatchStatement findBatchDelegate(Connection2 connection) throws Exception {
	// Returns the first executor in the getNext chain that implements BatchStatement, or null when
	// none does.
	for(MetadataReader current = connection.getExecutor(); current != null; current = current.getNext()) {
		if(current instanceof BatchStatement ) return (BatchStatement) current;
	}
	return null;
}

private boolean isAutoCommitEnabled() throws Exception {
    return connection.getExecutor().isAutoCommit();
}

private boolean setAutoCommit(boolean autoCommit) throws Exception {
    connection.setAutoCommit(autoCommit);
	return true;
}

private void registerQuery(ParsedStatement query) throws Exception {
	if(query != null && query.getSql() != null) {
		if(executedQueries.containsKey(query.getSql())) return;
		QueryRegistry.register(query, connection);
		executedQueries.put(query.getSql(), "true");
	}
}
}
