/*
 * Serves OData-style requests by mapping each URL path to a script operation and choosing an
 * output formatter for it. execute builds the request parameters, picks JSON or Atom from the
 * Accept header and $format, and resolves the database name. It then branches: a root path lists
 * tables, actions and events; $metadata, $swagger or $oas paths write schema items; any other path
 * resolves one resource and runs a read, a write, an action or a SharePoint call. Every branch
 * records status, timing and caller details into a log entry that is stored on the query context
 * when execute finishes.
 */
package DortaVio;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Stateless apart from the contexts passed in; every helper is static and receives the service or
 * query context it needs.
 */
public class ODataHandler implements Command
{
    /**
     * Returns the descriptor of the inputs this command accepts; the inputs ending in '#' are the
     * ones read as lists through getInputCount and getInputAt.
     */
    @Override
    public String getInfo()
    {
		return"<rsb:info desc='Sets the data model for the entities as EDM enabling ADO.NET data services operations (ODATA).'>"+
				"<ns prefix='rsb' name='http://www.acme.example/ns?RsbOps/v2/'/>"+				
				"<input name=odata:path desc='The request path info which is available from the Acme engine automatically when used within a web-server. e.g. db.rsd/Customers(&apos;John&apos;). It is used to interpret the operation requested.' default=''/>"+
				"<input name=odata:query desc='The request query info which is available from the Acme engine when used within a web-server.' default=''/>"+
				"<input name=odata:postdata desc='The request postdata info which is available from the Acme engine when used within a web-server.' default=''/>"+
				"<input name=odata:select desc='The OData select parameter.' />"+
				"<input name=odata:filter desc='The OData filter parameter.'/>"+
				"<input name=odata:top desc='The OData top parameter.' />"+
				"<input name=odata:skip desc='The OData skip parameter.' />"+
				"<input name=ds:operation# desc='The name of a script or operation that should be modelled as a table.  If no operations are specified, all the scripts in the current folder will be exposed as tables.' default='' />"+
				"<input name=ds:name# desc='The name given to the table modelled by the operation specfified in operation. The names are required if operation is specified.' default='' />"+
				"<input name=ds:serverpagingsize desc='The number of results to return per page of data retrieved from OData server.' default='0'/>"+
				"<input name=ds:defaultformat desc='The default OData format.' default='JSON' values='JSON,Atom'/>"+
				"<input name=ds:defaultversion desc='The default OData version.' default='4.0' values='2.0,3.0,4.0'/>"+
				"<input name=ds:primarykeyfrombody desc='Get the primary key from post body' default='false'/>"+
				"<input name=ds:username desc=''/>"+
				"<input name=ds:httpforwardedheader desc=''/>"+				
		"</rsb:info>"; 
    }
	
    /**
     * The response log set starts with status FAILED and is switched to SUCCESS only when a branch
     * completes, so any exception leaves FAILED in the log entry written by the finally block.
     */
    @Override
    public void execute( QueryContext2 queryContext ) throws SqlException
    {
        // The cast assumes the query context passed in is a RequestWrapper, since that is where
        // the service context is reached.
        ServiceContext serviceContext = ( ( RequestWrapper ) queryContext ).getServiceContext();
		// For the request log ...
        ParameterSet responseParams = serviceContext.newParameterSet();
        responseParams.set( "status", "FAILED" );
		// Start time for the request log
		long startTime = System.currentTimeMillis();
        // Because of the finally block, the log entry is also stored on the early return after the
        // root listing.
        try
        {
			// setting request param.
            ParameterSet requestParams = prepareParams( serviceContext, queryContext ) ;
			// Restrict columns by default
            if ( requestParams.getCount( "odata:restrictcolumns" ) <= 0 )
                requestParams.add( "odata:restrictcolumns", "true" );
            // A non-empty odata:skiptoken means the client is asking for a later page, which the
            // log records as pageretrieved=true.
            responseParams.set( "pageretrieved", StringUtils.isNullOrEmpty( requestParams.get( "odata:skiptoken" ) ) ? "false" : "true" );
			// SET method
            String method = StringUtils.toLowerCase( requestParams.getValue( "data:httpmethod", true ) );
            // The method is lowercased for the comparisons below and title-cased only for the log,
            // e.g. "PATCH" becomes "patch" and is logged as "Patch".
            responseParams.set( "method", StringUtils.toTitleCase( method ) );
            // Outside a web server there is no current HTTP context, so httpRequest stays null and
            // the header- and request-based steps below are skipped.
            HttpRequest2 httpRequest = ( HttpContextHolder.current() == null ) ? null : HttpContextHolder.current().getRequest();
            handleRequestCheck( queryContext, httpRequest, responseParams );
            // Despite its name, defaultAtom true selects JSON output throughout this class; it
            // starts true when ds:defaultformat is "json" and requestFormatter may flip it.
            boolean defaultAtom = StringUtils.equalsIgnoreCase(queryContext.getInput("ds:defaultformat"), "json") ;
            defaultAtom = requestFormatter(httpRequest, requestParams, defaultAtom);
            // The container falls back to this fixed name and is replaced by the innermost scope's
            // name when a scope with a non-empty name is active.
            String db = "AcmeDB";
			if ( serviceContext.getState().scopes.size() > 0 )  // Determine the database name.
            {
                // peek takes the most recently entered scope, so nested scopes use the nearest
                // one.
                ScopeEntry scopeEntry = serviceContext.getState().scopes.peek();
                if ( ! StringUtils.isNullOrEmpty( scopeEntry.getInfo().name ) )
                    db = scopeEntry.getInfo().name;
            }
			// An explicit path input overrides the request path
            if ( ! StringUtils.isEmpty( queryContext.getInput( "odata:path" ) ) )
                requestParams.set( "odata:path", queryContext.getInput( "odata:path" ) );
            // Precedence for the path is the odata:path input, then the value already in the
            // request parameters, then the HTTP path info.
            String path = requestParams.getValue( "odata:path", true );
            if ( StringUtils.isEmpty( path ) && httpRequest != null ) 
                path = httpRequest.getPathInfo();
            // Both the container and the schema name derive from db, e.g. a scope named Sales
            // yields container Sales and schema SalesSchema.
            requestParams.set( "odata:container", db );
            requestParams.set( "odata:schema", db + "Schema" );
			// Remove the first annotation segment, e.g. path/@odata.type
            if ( ! StringUtils.isEmpty( path ) )
            {
                String annotation = null;
                // Segments come from splitPath, so quotes are already stripped and slashes inside
                // quoted keys do not split.
                String[] pathSegments = splitPath( path );
                for ( String segment : pathSegments )
                    if ( segment.startsWith( "@" ) && segment.length() > 1 )
                    {
                        // Only the first annotation segment is taken; e.g.
                        // "/Customers/@odata.type" becomes "/Customers" after the replace below.
                        annotation = "/" + segment;
                        break;
                    }
                // String.replace removes every occurrence of "/@segment" in the raw path, not only
                // the first.
                if ( annotation != null )
                    path = path.replace( annotation, "" );
            }
			// Set the query parameters ...
            if ( ! StringUtils.isEmpty( queryContext.getInput( "odata:query" ) ) )
            {
                String query = queryContext.getInput( "odata:query" );
                Vector<String> names = new Vector<String>();
                Vector<String> values = new Vector<String>();
                // parseQuery fills names and values in parallel, so index i in one matches index i
                // in the other.
                StringUtils.parseQuery(query, names, values);
                // The raw query is stored so the $swagger/$oas branch can re-parse it for ver and
                // aws options.
                requestParams.set("odata:query", query);
                for (int i = 0; i < names.size(); i++)
                {
                    String name = names.get(i);
                    String value = values.get(i);
                    // Only system options with a leading '$' are copied, e.g. "$top=5&x=1" sets
                    // odata:top to 5 and ignores x here.
                    if (name.startsWith("$"))
                        requestParams.set("odata:" + name.substring(1), value);
                }
            }
			// Set the postdata here ...
            if ( ! StringUtils.isEmpty( queryContext.getInput( "odata:postdata" ) ) )
				EnumerationUtils.parsePostData( serviceContext, serviceContext.ensureParameterSet( "_postdata" ), queryContext.getInput( "odata:postdata" ), false );
			// operation carries an optional formatter option ("aws") and operationType the schema
			// formatter name; both stay null for ordinary entity requests.
			String operation = null;
			String operationType = null; 
			// Root request: list the tables, actions and events
            if ( StringUtils.isNullOrEmpty( path ) || path.equals( "/" ) )
            {
                // An already chosen formatter is kept; otherwise the service listing uses the JSON
                // or default formatter according to defaultAtom.
                if ( serviceContext.getState().formatter == null )
                    serviceContext.getState().formatter = defaultAtom ? "dsdefault_json" : "dsdefault";
                TreeMap<String, String> tables = getTableOperations(queryContext);
                TreeMap<String, String> actions = getActionOperations(queryContext);
				TreeMap<String, String> events = getEventOperations( queryContext );
                writeModels( queryContext, tables, actions, events );
                responseParams.set("status", "SUCCESS");
				return ;
            }
            // The resource is the first path segment without its key predicate, e.g.
            // "/Customers('John')/Name" gives Customers.
            String resource = getResourceName(path) ;
			// Metadata, swagger or OpenAPI description request
			String lowerCasePath = StringUtils.toLowerCase( path );
            // The match is on the lowercased path, so $Metadata and $METADATA are also recognised
            // anywhere in the path.
            if (lowerCasePath.indexOf("$metadata") > -1) 
            {
                operationType = "dsmetadata";
            } else if (lowerCasePath.indexOf("$swagger") > -1 || lowerCasePath.indexOf("$oas") > -1)
            {
                // When both markers appear, $swagger wins; the ver query option below can still
                // override the choice.
                operationType = (lowerCasePath.indexOf("$swagger") > -1) ? "swagger" : "oas";
                Vector<String> pqueries = new Vector<String>();
                Vector<String> pvalues = new Vector<String>();
                StringUtils.parseQuery(requestParams.getValue("odata:query", true), pqueries, pvalues);
                // ver selects the specification version (2 or 3)
                for (int j = 0; j < pqueries.size(); j++)
                {
                	// ver=2 forces swagger and ver=3 forces oas, whatever marker the path used;
                	// other ver values leave the type unchanged.
                	if (StringUtils.areEqual(pqueries.get(j), "ver", true))
                    {
                        if ("2".equals(pvalues.get(j)) ) {
                        	operationType  = "swagger";}
                        else if ("3".equals(pvalues.get(j))) {
                        	operationType = "oas";}
                    }else if (StringUtils.areEqual(pqueries.get(j), "aws", true)
                    		&& StringUtils.parseBoolean(pvalues.get(j), false))
                    	operation = "aws";
                }
            }                
            // An operationType here means a schema request; everything else falls through to the
            // entity branch.
            if (operationType != null)
            {
                // The aws formatter option is applied only when this branch also sets the
                // formatter, so an existing formatter keeps its option untouched.
                if ( serviceContext.getState().formatter == null )
                {
                	serviceContext.getState().formatter = operationType;
                	if(operation != null)
                		serviceContext.getState().formatterOption = operation;
                }  
                TreeMap<String, String> operations = new TreeMap<String, String>();
                // A path of just $metadata, or any swagger/oas request, describes every configured
                // table; e.g. "/Customers/$metadata" has resource Customers and describes only
                // that table.
                if (resource.equals("$metadata") || operationType.equals("swagger") || operationType.equals("oas"))
                {
                	// These are table operations only (.rsd); actions are gathered separately and
                	// passed alongside.
                	operations = getTableOperations(queryContext);
                }
                else
                    operations.put(resource, resolveOperationPath( queryContext, resource ));
                TreeMap<String, String> actions = getActionOperations(queryContext);
                requestParams.add( "odata:restrictcolumns", "false" );
                writeMetadataModels(queryContext, db, operations, actions);
                responseParams.set("status", "SUCCESS");
            }
            else
            {
                // Extract the table ...
                String operationPath = resolveOperationPath( queryContext, resource );
                // This overwrites the table value handleRequestCheck logged with the resolved
                // resource name.
                responseParams.set( "table", resource );
                // describeTable also records the table's type and kind on the query context, so it
                // runs before any formatting.
                TableInfo tableInfo = describeTable( queryContext, operationPath );
				// An operation path ending in .rsb is treated as an action call rather than a
				// table, regardless of letter case.
				boolean actionCall = StringUtils.equalsIgnoreCase( ".rsb", StringUtils.getExtension( operationPath ) );
				// Actions are exposed under the resource name itself; tables use the name reported
				// by the table description.
				String realTableName = ( actionCall ? resource : tableInfo.tableName );
                responseParams.set( "database", tableInfo.connection );
                requestParams.set( "odata:title", resource );
                requestParams.set( "odata:connection", tableInfo.connection );
                requestParams.set( "odata:table", realTableName );
                requestParams.set( "odata:tablepath", operationPath );
                requestParams.set( "odata:navigation", path );
                ParameterSet output = new ParameterSet( "pathinfo_item" );
                // parseKeys fills output with any key values found in the path; a true result
                // marks a single-item query.
                if ( EnumerationUtils.parseKeys( path, output ) )
                {
                    requestParams.set( "odata:itemquery", "true" );
                    // Collect the key columns named in the path
                    if ( tableInfo.columns.size() > 0 )
                    {
                        // Each key name in output is mapped to a column of the described table,
                        // and only matched columns are added to odata:key#.
                        Vector<String> allKeys = output.getNames( "*" );
                        for ( int j = 0; j < allKeys.size(); j++ )
                        {
                            String key = allKeys.get(j);
                            // The _defaultVALUE entry stands for a key without a column name; the
                            // first column flagged isKey "true" is used and the outer loop then
                            // stops, so no further keys are processed.
                            if (key.equals("_defaultVALUE"))    // Unnamed key value: use the first key column.
                            {
                                for (int n = 0; n < tableInfo.columns.size(); n++)
                                {
                                    ColumnInfo columnInfo = (ColumnInfo)tableInfo.columns.get(n);
                                    if (columnInfo != null && StringUtils.safeEquals(columnInfo.isKey, "true"))
                                    {
                                        requestParams.add( "odata:key#", columnInfo.name );
                                        break;
                                    }
                                }
                                break;                                
                            }
                            // A named key with no matching column is skipped silently rather than
                            // raising an error.
                            ColumnInfo columnInfo = tableInfo.findColumn(key, true);
	                        if (columnInfo != null) requestParams.add( "odata:key#", columnInfo.name );
                        }
                		
                    }
                }
                else 
                    requestParams.set( "odata:itemquery", "false" );
                // Choose the output formatter.
                if ( serviceContext.getState().formatter == null )
                {
                    // Formatter is picked from two choices: JSON or not, and action or table, e.g.
                    // a JSON action call uses odata_action_json.
                    if ( defaultAtom ) 
                        serviceContext.getState().formatter = actionCall ? "odata_action_json" : "odata_json" ;
                    else
                        serviceContext.getState().formatter = actionCall ? "odata_action" : "odata" ;
                }
                // A negative $top or $skip gets an added "0" value; non-numeric values parse as 0
                // and are left alone.
                if ( StringUtils.parseInt( requestParams.get( "odata:top" ), 0 ) < 0 )
                    requestParams.add( "odata:top", "0" );
                if ( StringUtils.parseInt( requestParams.get( "odata:skip" ), 0 ) < 0 )
                    requestParams.add( "odata:skip", "0" );
                requestParams.set( "odata:username", queryContext.getInput( "ds:username" ) );
                // Actions need POST unless odata:wsdl is set; a null method passes because the
                // check requires a method to be present.
                if ( actionCall )
                {
                	if ( method != null && ! method.equalsIgnoreCase( "post" ) )
	                	if ( StringUtils.isNullOrEmpty( requestParams.getValue( "odata:wsdl", true ) ) )
	                        throw new SqlException( "Wrong HTTP method", "To invoke an action, you must make a POST request." );
                    	// Run the action without a callback
                   	invokeOperation(serviceContext, requestParams, operationPath, null);
                }
                else if ( StringUtils.isNullOrEmpty( requestParams.getValue( "odata:sharepoint", true ) ) )
                {
                	// Only GET reads entities; the listed write methods run the operation
                	// directly, and any other method raises an error.
                	if ( StringUtils.equalsIgnoreCase( method, "get" ) )
                	{
                		// The server paging size is copied only for reads, where writeEntityResult
                		// passes it on through the request parameters.
                		requestParams.set( "odata:serverpagingsize", queryContext.getInput( "ds:serverpagingsize" ) ) ;
                		writeEntityResult( serviceContext, requestParams, operationPath, path, tableInfo, defaultAtom ) ;
                	}
                	else if ( StringUtils.equalsIgnoreCase( method, "post" ) || StringUtils.equalsIgnoreCase( method, "delete" ) || StringUtils.equalsIgnoreCase( method, "put" ) || StringUtils.equalsIgnoreCase( method, "merge" ) || StringUtils.equalsIgnoreCase( method, "patch" ) ) 
                		invokeOperation( serviceContext, requestParams, operationPath, null ) ;
                	else
                		throw new SqlException( "dataservices", "This http method is not supported or allowed." );
                }
                else invokeSharePoint( serviceContext, requestParams, operationPath ) ;
                responseParams.set("status", "SUCCESS");
            }
          }
          catch( Exception e )
          {
            // The error description is logged before rethrowing, so the finally block sees it in
            // responseParams.
            responseParams.set( "error", WriteException.describe( e ) );
            if( e instanceof SqlException )
                throw (SqlException)e;
            // Non-SQL exceptions are wrapped with the original as cause, keeping the stack trace
            // for callers.
            throw new SqlException( "DataService", WriteException.describe( e ), e );
          }
          finally
          {
            // An exception thrown from this finally block replaces any exception already
            // propagating from the try or catch.
            try
            {
                // Elapsed time in milliseconds since startTime, stored as a string.
                responseParams.set( "time", "" + ( System.currentTimeMillis() - startTime ));
                responseParams.set( "timestamp", ProviderLogger.currentTimestamp() );
                String user = queryContext.getInput( "ds:username" );
                String portId = queryContext.getInput( "ds:portid" );
                if ( !StringUtils.isNullOrEmpty( portId ) ) user = portId + "\\" + user;
                responseParams.set( "user", user );
                // The log entry is handed to the query context under a fixed key for whatever
                // reads request logs there.
                queryContext.put( "appSetAPIRequestLogs", new RequestLogEntry( responseParams ) );
            }catch(RuntimeException se)
            {
              throw new SqlException("LogAccessRequest", WriteException.describe(se), se);
            }
          }
    }
    
    private static void invokeSharePoint( ServiceContext serviceContext, ParameterSet requestParams, String operation ) throws SqlException
    {
    	serviceContext.getState().formatter = "sharepoint";
    	// Invoke the pre-request operation.
    	ParameterSet postData = serviceContext.findParameterSet( "_input" );
    	ParameterSet merge =  new ParameterSet( false ); 
    	if ( postData != null ) 
    	{
		   	// Copying into a fresh set keeps the removal of ds:* inputs from altering the stored
		   	// _input set.
		   	merge.copyFrom( postData, true );
			merge.remove( "ds:*" );
		}
		merge.set( "@info", "true" );
		serviceContext.execute( operation, merge, (OperationHandler) null, (ParameterSet) null, requestParams ) ;
    }
    
    /**
     * Table operations are the configured ones whose file ends in .rsd.
     */
    private static TreeMap<String, String> getTableOperations( QueryContext2 queryContext ) throws SqlException
    {
        return getOperationsByExtension( queryContext, "rsd" ) ;
    }
    
    /**
     * Action operations are the configured ones whose file ends in .rsb.
     */
    private static TreeMap<String, String> getActionOperations( QueryContext2 queryContext ) throws SqlException
    {
        return getOperationsByExtension( queryContext, "rsb" ) ;
    }
    
    /**
     * Event operations are the configured ones whose file ends in .rse.
     */
    private static TreeMap<String, String> getEventOperations( QueryContext2 queryContext ) throws SqlException
    {
        return getOperationsByExtension( queryContext, "rse" ) ;
    }
    
    /**
     * Returns the configured operations with extension ext, keyed by their paired name and sorted
     * by that name; with no ds:operation inputs the map is empty.
     */
    private static TreeMap<String, String> getOperationsByExtension( QueryContext2 queryContext, String ext ) throws SqlException
    {
        TreeMap<String, String> operations = new TreeMap<String, String>() ;
        int operationCount = queryContext.getInputCount( "ds:operation" );
        int nameCount = queryContext.getInputCount("ds:name");
        // Operations and names are paired by index, so any configured operation requires an equal
        // count of names, e.g. two operations and one name raise an error.
        if ( operationCount != 0 && operationCount != nameCount )
            throw new SqlException("rsb:dataservice", "If you choose to select operations to be modelled as tables or functions, you must also provide names for them.");
        if (operationCount > 0)
        {
            for (int i = 0; i < operationCount; i++)
            {
                String operation = queryContext.getInputAt("ds:operation", i);
                // The comparison includes the dot and ignores case, e.g. "orders.RSD" counts as a
                // table; a repeated name keeps the last operation.
                if (StringUtils.getExtension(operation).equalsIgnoreCase("." + ext))
                    operations.put(queryContext.getInputAt("ds:name", i), operation);
            }
        }
        return operations ;
    }

    /**
     * Returns the first path segment with any key predicate cut off; a null or empty path is
     * returned as it came.
     */
    private static String getResourceName( String path ) throws SqlException
    {
        String[] pathSegments = splitPath( path );
        // splitPath returns an empty array for an empty path, in which case the original path is
        // kept.
        if ( pathSegments != null && pathSegments.length > 0 )
            path = pathSegments[ 0 ];
        if ( StringUtils.isNullOrEmpty( path ) )
            return path;
        // Strip a key predicate, e.g. Customers('John')
        int open = path.indexOf( '(' );
        int close = path.indexOf( ')' );
        // The cut happens only when both parentheses are present, e.g. Customers(John) becomes
        // Customers, while "Customers(" is kept whole.
        if ( open >= 0 && close >= 0 )
            path = path.substring( 0, open );
        return path;
    }

	/**
	 * Records the caller's URL, resource name, remote address and request size in the log set;
	 * local calls without an HTTP request record nothing.
	 */
	private static void handleRequestCheck( QueryContext2 queryContext, HttpRequest2 httpRequest, ParameterSet responseParams ) throws SqlException
    {
        if ( httpRequest != null )        // In case of a local request.
        {
            String remoteIP = httpRequest.getRemoteAddress();
            if ( ! StringUtils.isNullOrEmpty( queryContext.getInput( "ds:httpforwardedheader" ) ) )
            {
                // When a forwarded header name is configured, the last value of that header
                // replaces the socket address, e.g. values ["a","b"] give "b".
                String[] forwards = httpRequest.getHeaders( queryContext.getInput( "ds:httpforwardedheader" ) ) ;
                if ( forwards != null && forwards.length > 0 )
				    remoteIP = forwards[ forwards.length - 1 ] ; 
            }
            responseParams.set( "table", httpRequest.getResourceName() );
            responseParams.set( "url", httpRequest.getUrl() );
            responseParams.set( "remoteip", remoteIP );
            responseParams.set( "bytes", "" + httpRequest.getContentLength() );                      
        } 
    }
    
    /**
     * Returns whether JSON output is wanted: the Accept header can change the starting value, and
     * an explicit $format overrides both.
     */
    private static boolean requestFormatter(HttpRequest2 httpRequest, ParameterSet requestParams, boolean defaultAtom) throws SqlException
    {
    	if (httpRequest != null)
        {
            String accept = StringUtils.toLowerCase(httpRequest.getHeader("accept"));
            if (!StringUtils.isNullOrEmpty(accept))
            {
                // Atom is checked first, so an Accept header listing both atom+xml and json
                // selects Atom.
                if (accept.contains("application/atom+xml"))
                    defaultAtom = false;
                else if (accept.contains("application/json"))
                    defaultAtom = true;
            }          
        }
        // odata:format comes from $format in the query, copied there by execute.
        String format = requestParams.getValue("odata:format", true);
        if (!StringUtils.isEmpty(format))
        {
            String formatLower = format.toLowerCase();
            // Comparison ignores case, so "JSON" and "Atom" are accepted; anything else fails the
            // request.
            if (StringUtils.equalsIgnoreCase( formatLower, "atom" ))
                defaultAtom = false;
            else if (StringUtils.equalsIgnoreCase( formatLower, "json" ))
                defaultAtom = true;
            else
                throw new SqlException("dataservices", "Invalid $format query option - the only acceptable values are \"json\" and \"atom\".");
        }
        return defaultAtom;
    }
	
	/**
	 * Runs a read for a table and, for property paths, writes a single raw or wrapped value. Paths
	 * with one segment leave queryResult null, so the operation's formatter produces the whole
	 * response.
	 */
	private static void writeEntityResult( ServiceContext serviceContext, ParameterSet requestParams, String operation, String path, TableInfo tableInfo, boolean defaultAtom ) throws SqlException
	{
        QueryResult2 queryResult = null;
        String[] pathSegments = null;
        // Trim trailing slashes
        while (!StringUtils.isNullOrEmpty(path) && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);            
        pathSegments = splitPath(path);
        boolean rawValueRequest = false;
        if (pathSegments != null && pathSegments.length > 1)
        {
            // "/Customers/$count" asks only for the count; the formatter is set to "null" and the
            // value is written raw.
            if (StringUtils.equalsIgnoreCase( pathSegments[ 1 ], "$count") )
            {
                serviceContext.getState().formatter = "null";
                requestParams.set( "odata:countonly", "true" );
                queryResult = new QueryResult2();
                queryResult.field = "count";                
                rawValueRequest = true;
            }
            else
            {
                // A second segment is treated as a property name: only that column is selected,
                // e.g. "Customers('1')/Name/$value" selects Name and writes it raw.
                serviceContext.getState().formatter = "null";
                requestParams.set( "odata:select", pathSegments[ 1 ] );
                queryResult = new QueryResult2();
                queryResult.field = pathSegments[ 1 ];                
                if (pathSegments.length > 2 && StringUtils.equalsIgnoreCase( pathSegments[ 2 ], "$value"))
                    rawValueRequest = true;
            }
        }
        try
        {
            // queryResult, when present, is passed as the callback so the operation can fill its
            // value.
            invokeOperation(serviceContext, requestParams, operation, queryResult);
        }
        finally
        {
            // A property request that produced no value is answered with 404 even when the
            // operation throws.
            if (queryResult != null && queryResult.value == null)
            {
                HttpContextHolder.current().getResponse().setStatus(404);   // NotFound
            }
        }
        try
        {
            if (queryResult != null)
            {
                if (serviceContext.output != null)
                {
                    // An empty value writes nothing and leaves the response to whatever status was
                    // set above.
                    if (!StringUtils.isEmpty(queryResult.value))
                    {
                        if (rawValueRequest)
                        {
                            serviceContext.output.write(StringUtils.toBytes(queryResult.value));
                            serviceContext.output.flush();
                            // Raw requests stop here, so no key check or wrapping is applied to
                            // them.
                            return;
                        }
						// Without a key the path addressed a property of a collection, which is
						// rejected with 404 and an error naming the table.
						if (StringUtils.isNullOrEmpty(serviceContext.getParameters().getValue("odata:key", true)))
						{
							HttpContextHolder.current().getResponse().setStatus(404);   // NotFound
							String table = serviceContext.getParameters().getValue("odata:table", true);
							String message = StringUtils.format("The request URI is not valid. Since the segment '{0}' refers to a collection, this must be the last segment in the request URI or it must be followed by an function or action that can be bound to it otherwise all intermediate segments must refer to a single resource.", new String[]{table});
							throw new SqlException("rsb:dataservices", message);
						}
                        String edmDataType =  "string";
                        String field = queryResult.field;
                        String quote = queryResult.value;
                        // The column's data type, when the column is known, decides the EDM type;
                        // unknown fields stay string.
                        ColumnInfo columnInfo = tableInfo.findColumn( field, true );
                        if (columnInfo != null)
                            edmDataType = columnInfo.dataType;
                        edmDataType = toEdmType( edmDataType );
                        // The version comes from the parameters prepareParams wrote from
                        // ds:defaultversion.
                        String editedVersion = serviceContext.getParameters().getValue( "odata:defaultversion", true ) ;
        				String url = buildMetadataUrl( editedVersion, serviceContext.getParameters().getValue( "odata:title", true ) ) ;
	        	        StringBuilder stringBuilder = new StringBuilder();
                        // Body shape depends on version: 4.0 uses @odata.context, 3.0 uses
                        // odata.metadata with the EDM type, and any other version writes
                        // {field:value}.
                        if ( defaultAtom ) // JSON output
                        {
                            if ( editedVersion.equals( "4.0" ) )
                            {
                                stringBuilder.append("{\"@odata.context\":\"")
                                				.append(escapeJson(url)).append("\",")
                                				.append("\"value\":\"").append(escapeJson(quote)).append("\"}");
                            }
                            else if( editedVersion.equals("3.0") )
                            {
                                // For 3.0 the metadata URL ends in "#" and the EDM type follows
                                // it, e.g. "...$metadata#Edm.String".
                                stringBuilder.append("{\"odata.metadata\":\"")
                                .append(escapeJson(url)).append(escapeJson(edmDataType))
                            	.append("\",").append("\"value\":\"").append(escapeJson(quote)).append("\"}");
                            }
                            else
                            {
                                stringBuilder.append("{\"").append(escapeJson(field)).append("\":\"").append(escapeJson(quote)).append("\"}");
                            }
                        }
                        else
                        {
                            // Atom output supports only 2.0 and 3.0 as an XML property element;
                            // 4.0 is refused with 415, and any other version leaves the builder
                            // empty so zero bytes are written.
                            if (editedVersion.equals("3.0") || editedVersion.equals("2.0"))
                            {
                                stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                                stringBuilder.append("<d:").append( escapeXml( field ) )
                                	.append(" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"");
                                stringBuilder.append(" m:type=\"").append( escapeXml( edmDataType ) ).append("\">").append( escapeXml( quote ) ).append("</d:").append( escapeXml( field ) ).append(">");
                            }
                            else if (editedVersion.equals("4.0"))
                            {
                                HttpContextHolder.current().getResponse().setStatus(415);   // UnsupportedMediaType
                                throw new SqlException("UnsupportedMediaType", "A supported MIME type could not be found that matches the acceptable MIME types for the request.");
                            }
                        }
                        serviceContext.output.write( StringUtils.toBytes( stringBuilder.toString() ) );
                        serviceContext.output.flush();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Every failure in the writing step, including the errors raised above, is rethrown as
            // a SqlException carrying only the described message.
            throw new SqlException( "rsb:dataservices", WriteException.describe( e ) );
        }
    }
    
    /**
     * Replaces the five XML special characters with entities so values are safe inside element
     * text or attributes; null stays null.
     */
    private static String escapeXml( String s )
    {
        if ( s == null )
            return null;
        StringBuilder sb = new StringBuilder( s.length() );
        for ( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            switch ( c )
            {
                case '&': sb.append( "&amp;" ); break;
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '"': sb.append( "&quot;" ); break;
                case '\'': sb.append( "&apos;" ); break;
                default: sb.append( c );
            }
        }
        return sb.toString();
    }

    /**
     * Escapes a string for use inside a JSON string literal; null stays null.
     */
    private static String escapeJson( String s )
    {
        if ( s == null )
            return null;
        StringBuilder sb = new StringBuilder( s.length() );
        for ( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            switch ( c )
            {
                case '"': sb.append( "\\\"" ); break;
                case '\\': sb.append( "\\\\" ); break;
                case '\n': sb.append( "\\n" ); break;
                case '\r': sb.append( "\\r" ); break;
                case '\t': sb.append( "\\t" ); break;
                // Angle brackets are written as unicode escapes so the output cannot close an
                // enclosing script or markup context.
                case '<': sb.append( "\\u003c" ); break;
                case '>': sb.append( "\\u003e" ); break;
                default:
                    if ( c < 0x20 || c == '\u2028' || c == '\u2029' )
                        sb.append( String.format( "\\u%04x", (int) c ) );
                    else
                        sb.append( c );
            }
        }
        return sb.toString();
    }

    /**
     * Builds the metadata context URL: the request URL cut just after ".rsc/", then "$metadata#",
     * then for 4.0 the path without its leading slash.
     */
    private static String buildMetadataUrl( String editedVersion, String operation )
    {
        HttpRequest2 httpRequest = ((HttpContextHolder.current() == null) ? null : HttpContextHolder.current().getRequest());
        String url = "";
        String path = operation;
        if (null != httpRequest)
        {
            // With a request, a URL ending "api.rsc/Customers('1')/Name" and that path give
            // "api.rsc/$metadata#Customers('1')/Name" under 4.0.
            url = httpRequest.getUrl();
            path = httpRequest.getPathInfo();
        }
        // When the URL has no ".rsc", it is kept whole and "$metadata#" is appended directly to
        // it.
        int idx = url.indexOf(".rsc");
        if (idx > -1)
            url = url.substring(0, idx + 4) + '/';
        url += "$metadata#";
        if (editedVersion != null && editedVersion.equals("4.0"))
        {
            if (path.startsWith("/"))
                url += path.substring(1);
            else
                url += path;
        }
        return url ;
    }
    
    /**
     * Maps a resource name to an operation path: configured name/operation pairs take priority,
     * else the name becomes a ".rsd" file name.
     */
    private static String resolveOperationPath( QueryContext2 queryContext, String resource ) throws SqlException
    {
        if ( StringUtils.isNullOrEmpty( resource ) )
            return "" ;
        // Brackets are removed before matching, so "[Customers]" matches a configured name
        // "customers" since the comparison ignores case.
        String unbracketed = resource.replace("[", "").replace("]", "");   // Strip square brackets

        // Map the resource to the operation configured under the same name.
        int n = queryContext.getInputCount( "ds:operation" ) ;
        if ( n > 0 )
        {
            for( int i = 0 ; i < n ; i ++ )
            {
                String name = queryContext.getInputAt( "ds:name", i ) ;
				if ( ! StringUtils.isNullOrEmpty( name ) )
                	if ( unbracketed.equalsIgnoreCase( name ) )
                    	return queryContext.getInputAt( "ds:operation", i );
            }
			// Once any operation is configured, a resource without a matching name is an error
			// instead of falling back to a file name.
			throw new SqlException( "DataServices", "Resource not found for the segment '" + resource + "'" );
        }
        // Without configured operations the resource maps straight to a file, e.g. Customers
        // becomes Customers.rsd after file-name conversion.
        return StringUtils.toFileName( resource ) + ".rsd";
    }
	
    /**
     * Adds one pushed item per table, action and event to the query context, tables first, each
     * group in sorted name order.
     */
    private static void writeModels( QueryContext2 queryContext, TreeMap<String, String> operations, TreeMap<String, String> actions, TreeMap<String, String> eventOperations ) throws SqlException
    {
        for( String name : operations.keySet() )
        {
            String operation = operations.get( name );
            try
            {
                queryContext.getCurrentItem().set( "odata:name", name );
                queryContext.getCurrentItem().set( "odata:url", name );
				// Called for its side effects: it sets the item's type and kind before the push.
				describeTable( queryContext, operation ) ;
                queryContext.pushItem();
            }
            catch(SqlException se)
            {
                // Only the message of a failure is kept, rethrown under a fixed dataservices code.
                throw new SqlException("rsb:dataservices", se.getMessage());
            }
        }
        for( String action : actions.keySet() )
        {
            try
            {
                queryContext.getCurrentItem().set( "odata:name", action );
                // Actions are listed as function imports using their configured names.
                queryContext.getCurrentItem().set( "odata:kind", "FunctionImport" );
                queryContext.getCurrentItem().set( "odata:url", action );
                queryContext.pushItem();
            }
            catch(SqlException se)
            {
                throw new SqlException("rsb:dataservices", se.getMessage());
            }
        }
        for( String event : eventOperations.keySet() )
        {
            try
            {
                // Event names get the .rse extension appended, while the URL keeps the bare name.
                queryContext.getCurrentItem().set( "odata:name", event + ".rse" );
                queryContext.getCurrentItem().set( "odata:kind", "Event" );
                queryContext.getCurrentItem().set( "odata:url", event );
                queryContext.pushItem();
            }
            catch(SqlException se)
            {
                throw new SqlException("rsb:dataservices", se.getMessage());
            }
        }
    }

	/**
	 * Writes one item per table with its columns and one per action with its parameters, each
	 * column or parameter attribute as a '#' list so entries at the same index belong together.
	 */
	private static void writeMetadataModels (QueryContext2 queryContext, String db, TreeMap<String, String> operations, TreeMap<String, String> actions) throws SqlException
    {
        for( String name : operations.keySet() )
        {
            String operation = operations.get( name );
            TableInfo tableInfo = describeTable( queryContext, operation );
            queryContext.getItemAttributes().set( "odata:container", db );
	        queryContext.put( "odata:table", name );
	        queryContext.put( "odata:methods", tableInfo.methods);
           
            for( int j = 0; j < tableInfo.columns.size(); j++ ) 
            {
	        	ColumnInfo ci = ( ColumnInfo ) tableInfo.columns.get( j );
                // An alias, when set, is the column's exposed name; every attribute is written as
                // "" when null so the lists stay aligned.
                queryContext.put( "odata:cname#", StringUtils.defaultIfNull( StringUtils.isNullOrEmpty( ci.alias ) ? ci.name : ci.alias, "" ) );
                queryContext.put( "odata:cdescription#", StringUtils.defaultIfNull( ci.description, "" ) );
                queryContext.put( "odata:cdatatype#", StringUtils.defaultIfNull( ci.dataType, "" ) );
                queryContext.put( "odata:csize#", StringUtils.defaultIfNull( ci.size, "" ));
                queryContext.put( "odata:iskey#", StringUtils.defaultIfNull( ci.isKey, "" ) );
                queryContext.put( "odata:isnullable#", StringUtils.defaultIfNull( ci.isNullable, "" ) );
                queryContext.put( "odata:relationships#", StringUtils.defaultIfNull( ci.relationships, "" ) );
            }
            queryContext.pushItem();
        }
        
        // Add actions 
        for( String action : actions.keySet() )
        {
            // Actions are described with the same rsbGetInfo call as tables, but their parameters
            // rather than columns are written.
            String operation = actions.get( action );
            PropertyBag opParams = queryContext.newPropertyBag();
            opParams.set( "name", operation );
            TableInfo ti = new TableInfo();
            queryContext.execute( "rsbGetInfo", opParams, ti );
            queryContext.getItemAttributes().set( "odata:container", db );
            queryContext.put( "odata:action", action );
            queryContext.put( "odata:description", ti.description );
            
            for( int j = 0; j < ti.parameters.size(); j++ )
            {
                ProcedureParam p = ( ProcedureParam ) ti.parameters.elementAt( j );
                queryContext.put( "odata:pname#", StringUtils.defaultIfNull( p.name, "" ) );
		        queryContext.put( "odata:pdescription#", StringUtils.defaultIfNull( p.description, "" ) );
                queryContext.put( "odata:prequired#", StringUtils.defaultIfNull( p.required, "" ) );
                queryContext.put( "odata:pmode#", StringUtils.defaultIfNull( p.mode, "" ) );
                queryContext.put( "odata:pdefault#", StringUtils.defaultIfNull( p.defaultValue, "" ) );
            }
            // This type overrides any table type earlier calls left on the context for the item
            // being pushed.
            queryContext.put( "odata:type", "action" );
            queryContext.pushItem();
        }
    }
    
    /**
     * Fetches the operation's table description through rsbGetInfo and tags the current item as a
     * singleton or an entity set.
     */
    private static TableInfo describeTable( QueryContext2 queryContext, String operation ) throws SqlException
    {
        TableInfo tableInfo = null;
        {
            PropertyBag opParams = queryContext.newPropertyBag();
            opParams.set( "name", operation );
            tableInfo = new TableInfo();
            queryContext.executeWithContext( "rsbGetInfo", opParams, tableInfo, queryContext.newPropertyBag() );
        }
        // The check ignores case, so a table type "Singleton" or "singletontable" both count.
        if ( tableInfo.tableType != null && tableInfo.tableType.toLowerCase().contains( "singleton" ) )
        {
            queryContext.put( "odata:type", "singleton" );
            queryContext.put( "odata:kind", "Singleton" );
            // Singletons also get the FormatAsEntry option on the service context properties, so
            // they are formatted as a single entry.
            EnumerationUtils.setOption( "FormatAsEntry", ( ( RequestWrapper ) queryContext ).getServiceContext().properties );
        }
        else
        {
            queryContext.put( "odata:type", "table" );
            queryContext.put( "odata:kind", "EntitySet" );
        }
        return tableInfo ;
    }
    
    /**
     * Runs an operation with the request inputs plus any post data, preferring a command
     * registered under "op:" plus the operation name over running it by name.
     */
    private static void invokeOperation( ServiceContext serviceContext, ParameterSet requestParams, String operation, Operation action ) throws SqlException
    {
        // Invoke the pre-request operation.
        ParameterSet postData = serviceContext.findParameterSet( "_postdata" );
        ParameterSet input = serviceContext.findParameterSet( "_input" );
        ParameterSet merge =  new ParameterSet( false );
        if ( input != null )
        {
            // Copying into a fresh set leaves the stored _input untouched while ds:* settings are
            // removed from what the operation sees.
            merge.copyFrom( input, true );
            merge.remove( "ds:*" );
        }
        if ( postData != null ) 
        {
            ParameterSet nparams = new ParameterSet( false ) ;
            nparams.copyFrom( postData, true );
            // Post data is added after the inputs, so it is appended to the merged set rather than
            // replacing it.
            merge.addAll( nparams );
        }
        // A non-empty odata:wsdl asks the operation for its description via the @wsdl flag.
        if ( ! StringUtils.isNullOrEmpty( requestParams.getValue( "odata:wsdl", true ) ) )
			merge.set( "@wsdl", "true" );
         // The callback, when given, is wrapped so the operation can report its result to it;
         // requestParams are passed along in both paths.
         if ( serviceContext.lookupObject( "op:" + operation ) != null )
              serviceContext.executeCommand( ( Command ) serviceContext.lookupObject( "op:" + operation ), merge, ( action != null ) ? new OperationWrapper( action ) : null, null, requestParams );
         else
         	 serviceContext.execute( operation, merge, ( action != null ) ? new OperationWrapper( action ) : null, null, requestParams );
    }
    
    /**
     * Matching ignores case and unknown or null types map to Edm.String, e.g. "Integer" gives
     * Edm.Int32 and "long" gives Edm.String.
     */
    private static String toEdmType( String type )   // Convert the database type to Edm type.
    {
        if (type == null)
            return "Edm.String";
        type = type.toLowerCase();
        if (type.equals("string"))
            return "Edm.String";
        else if (type.equals("datetime") || type.equals("date"))
            return "Edm.DateTime";
        else if (type.equals("int") || type.equals("integer"))
            return "Edm.Int32";
        else if (type.equals("bool") || type.equals("boolean"))
            return "Edm.Boolean";
        else if (type.equals("double"))
            return "Edm.Double";
        else if (type.equals("decimal"))
            return "Edm.Decimal";
        else if (type.equals("binary") || type.equals("base64binary") || type.equals("hexbinary"))
            return "Edm.Binary";
        return "Edm.String";
    }
    
	/**
	 * Copies each non-empty ds: setting into its odata: name on the service context's own
	 * parameter set and returns that same set, so later reads through getParameters see the
	 * copies.
	 */
	private static ParameterSet prepareParams( ServiceContext serviceContext, QueryContext2 queryContext ) throws SqlException
	{
		ParameterSet requestParams = serviceContext.getParameters() ;
        if ( ! StringUtils.isNullOrEmpty( queryContext.getInput( "ds:defaultversion" ) ) )
            requestParams.set( "odata:defaultversion", queryContext.getInput( "ds:defaultversion" ) );
        if ( ! StringUtils.isNullOrEmpty( queryContext.getInput( "ds:datetimeformat" ) ) )
            requestParams.set( "odata:datetimeformat", queryContext.getInput( "ds:datetimeformat" ) );
        if ( ! StringUtils.isNullOrEmpty( queryContext.getInput( "ds:appname" ) ) )
            requestParams.set( "odata:appname", queryContext.getInput( "ds:appname" ) );
        // The server base URL is stored as odata:link rather than under a matching name.
        if ( ! StringUtils.isNullOrEmpty( queryContext.getInput( "ds:serverbaseurl" ) ) ) // Server base url for links
            requestParams.set( "odata:link", queryContext.getInput( "ds:serverbaseurl" ) );
        if ( ! StringUtils.isNullOrEmpty( queryContext.getInput( "ds:atomdisablersbinfo" ) ) )
            requestParams.set( "odata:atomdisablersbinfo", queryContext.getInput( "ds:atomdisablersbinfo" ) );
        if ( ! StringUtils.isNullOrEmpty( queryContext.getInput( "ds:isfreelicense" ) ) )
            requestParams.set( "odata:isfreelicense", queryContext.getInput( "ds:isfreelicense" ) );
        return requestParams;
    }

    /**
     * Splits a path on '/', dropping empty and blank segments and trimming the rest; quote
     * characters are removed and slashes inside quotes are kept, e.g. "/Orders('a/b')/Total" gives
     * ["Orders(a/b)", "Total"].
     */
    private static String[] splitPath( String path )
    {
        if ( !StringUtils.isNullOrEmpty( path ) )
        {
            Vector<String> segments = new Vector<String>();
            StringBuilder nextSegment = new StringBuilder();
            boolean inQuote = false;
            char delim = '\0';
            for ( int i = 0; i < path.length(); i++ )
            {
                char c = path.charAt( i );
                // Inside a quote only the matching quote character ends it, so a double quote
                // inside single quotes is kept as text.
                if ( inQuote )
                {
                    if ( c == delim ) {
                        inQuote = false;
                        delim = '\0';
                    }
                    else
                        nextSegment.append( c );
                    continue;
                }
                // The opening quote itself is not appended, which is why key predicates come out
                // without quotes.
                if ( c == '"' || c == '\'' )
                {
                    inQuote = true;
                    delim = c;
                }
                else if ( c == '/' )
                {
                    String seg = nextSegment.toString().trim();
                    nextSegment = new StringBuilder();
                    if ( !StringUtils.isNullOrEmpty( seg ) )
                        segments.add( seg );
                }
                else
                    nextSegment.append( c );
            }
            // An unterminated quote simply runs to the end of the path and becomes part of the
            // last segment.
            if ( nextSegment.length() > 0 )
            {
                String seg = nextSegment.toString().trim();
                if ( !StringUtils.isNullOrEmpty( seg ) )
                    segments.add( seg );
            }
            return segments.toArray( new String[ segments.size() ] );
        }
        // Null or empty input yields an empty array, never null.
        return new String[]{};
    }
}
