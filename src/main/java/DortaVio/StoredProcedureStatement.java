/*
 * Runs a stored procedure named by the parsed statement. executeStatement first binds and checks
 * the parameters, turning positional names into the procedure's input parameter names taken from
 * metadata that is looked up once and cached. The procedure name is then matched, once, against a
 * fixed list of system procedures. System procedures are run through a schema lookup and return an
 * empty result with no columns; all others go through the connection's executor, reusing the
 * prepared request when the statement has a parent.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A StoredProcedureStatement performs execution of the stored procedures defined by the metadata. 
 */
class StoredProcedureStatement extends StatementHandle {

  /**
   * States for systemProcedureState; UNSET means the name has not yet been checked.
   */
  private final static int UNSET = -1;
  private final static int SYSTEM_PROCEDURE = 0;
  private final static int USER_PROCEDURE = 1;
  private final static String[] SYSTEM_PROCEDURE_NAMES = new String[] { 
	  "sys_installtriallicense", 
	  "sys_activatelicense" 
	  };
  
	protected ColumnSet metadata;
	protected ColumnSet metadataCopy;

	private int systemProcedureState = UNSET;
	private boolean validateParameters = false;
 
	public StoredProcedureStatement() {
		super();
	}
	
	@Override
	public void readValidationSetting() {
		// Turns on the parameter and procedure existence checks; checkProcedureExists calls this
		// before deciding whether to check.
		validateParameters = connection.getBoolean("ValidateStoredProcedureParameters", false);
	}

	public ColumnSet getMetadata() throws SqlException {
		// Cached after the first lookup, so bindParameters, which may ask for it several times,
		// calls the connection at most once per statement.
		if (metadata==null) {
			TableRef2 tableRef = this.getProcedureName();

		  try {
		  	String catalog = tableRef.getCatalog();
		  	String schema = tableRef.getSchema();
		  	String name = tableRef.getName();
		  	
		    metadata = connection.listProcedureParamSet(catalog, schema, name);
		  } catch (Exception e) {
		    // Any lookup failure is wrapped in a SqlException, keeping the original exception as
		    // the cause.
		    throw new SqlException("StoredProcedureStatement", WriteException.describe(e), e);
		  }
		}
		return metadata;
	}


  @Override
  protected ResultSetWrapper executeStatement() throws Exception {
    // Binding comes first on both paths, so invalid parameter names fail before any procedure
    // runs.
    bindParameters();
    if (SYSTEM_PROCEDURE == isSystemProcedure()) {
      // A system procedure has no select statement for results,
      // so processing of the query statement is skipped
      return executeSystemProcedure();
    } else {
      MetadataReader reader = connection.getExecutor();
  
      ResultSetWrapper result = null;
      // let's try to use default info if execute is called on statement handle 
      // that was modified by a parent executable statement
      if ((null != this.defaultInfo) && (null != this.parent)) {
        result = reader.executeQuery(defaultInfo, parameters, fetchSize);
      } else {
        // prepare the query again and re-create default info
        defaultInfo = reader.createRequest(new QueryStatement(this.parsedStatement, QueryStatement.KIND_SQL));
        result = reader.executeQuery(defaultInfo, parameters, fetchSize);
      }
      if (result == null) {
        throw ExceptionFactory.create(
            "ExecuteException",
            "The \"{0}\" Stored Procedure is not found.",
            new Object[] { this.parsedStatement.getTableName() });
      }
      return result;
    }
  }


	@Override
	protected void validateExecution() throws Exception {
		super.validateExecution();

		if (checkProviderOperations && !connection.supportsOperation(32)) {
		  throw ExceptionFactory.create(
              "SpStatement",
              "The provider does not allow the \"{0}\" operation.",
              new Object[] { "EXECUTE" });
		}
		
		// Direct mode is allowed to execute even when the data source is read-only.
		if (connection.getBoolean("readonly", false) && !connection.isDirectMode()) {
			throw ExceptionFactory.create(
					"ExecuteException",
					"The read-only data source supports only SELECT queries.",
					new Object[] {});
		}
	}

	@Override
	protected void checkProcedureExists() throws Exception {
 		TableRef2 tableRef = this.getProcedureName();
		
		readValidationSetting();
		if (validateParameters) {
			ProcedureCollector info = null;

			try {
				info = connection.listProcedureList(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName());
			} catch (Exception e) { }
				
			if ((info == null) || (info.size() == 0)) {
				throw ExceptionFactory.create("ExecuteException", "The procedure '{0}' does not exist.", new Object[] { tableRef.getName() });				
			}
		}
	}

	@Override
	public int getResultCount() {
		// A system procedure gives no result count, matching the empty result it returns.
		if (SYSTEM_PROCEDURE == isSystemProcedure()) {
			return 0;
		} else {
			return super.getResultCount();
		}
	}

	protected TableRef2 getProcedureName() {
		if (parsedStatement.getTableRef() != null) {
			return parsedStatement.getTableRef();
		} else {
			String[] parts = null;
			
			try {
				parts = ParserUtils.parseName(new TokenStream(parsedStatement.getTableName()));
			} catch(Exception e) {
				// A name that cannot be parsed is used whole as a single unqualified name.
				return new TableRef2(parsedStatement.getTableName());
			}

			return new TableRef2(parts[0], parts[1], parts[2]);
		}
	}

	protected void bindParameters() throws Exception {
		ColumnSet metadata = null;
		List<String> names = null;
		
		if (parameters != null) {
      int paramIndex = 0;
      for (Param param : parameters.params()) {
      	paramIndex++;
      	// The reported position is 1-based, counting each parameter in turn.
      	if (param == null) {
      	  throw ExceptionFactory.create("ExecuteException", "Unable to bind the parameter: {0}.", new Object[] { paramIndex });
      	}
      	String name = param.getName();

      	if ((name != null) && (name.length() > 0)) {
    			if (name.startsWith("@")) {
    				name = name.substring(1);
    			}
    			int index = -1;
    			char firstChar;
    			// Names that begin with a digit from 1 to 9 are positional: "@2" is bound to the
    			// second input parameter in the metadata. A position past the end, or a name that
    			// won't parse as a number, leaves the name as it is.
    			if ((name.length() > 0) && ((firstChar = name.charAt(0)) >= '1') && (firstChar <= '9')) {
    				try {
    					index = Integer.parseInt(name);
    				} catch (Exception e) {
    				}
    				
    				if (names == null) {
    					if (metadata == null) {
    						metadata = getMetadata();
    					}
    					names = getParameterNames(metadata);
    				}
   				
  					if ((index != -1) && (index - 1 < names.size())) {
  						name = names.get(index - 1);
  						param.setName(name);
  					}
   			}
    			
   			if (validateParameters) {
	   			if (metadata == null) {
						metadata = getMetadata();
					}

					// Names with a '#' suffix are accepted when the part before it exists, for
					// example "p#local" passes if "p" is a procedure parameter.
					if (metadata.indexOfColumn(name) == -1) {
						int pos = name.indexOf('#');

						// We can assume that the following parameters names are valid ones:
						//   parameter#local == parameter
	
						if ((pos == -1) || (metadata.indexOfColumn(name.substring(0, pos)) == -1)) {
							throw ExceptionFactory.create("ExecuteException", "The parameter '{0}' does not exist.", new Object[] { name });
						}
					}
				}
      	} else {
					throw ExceptionFactory.create("ExecuteException", "Parameter name is empty.", new Object[] { name });
      	}
      }
      // Values are applied only after every name has been resolved and checked.
      applyParameters(statement, parameters, connection.getDateFormatSettings());
    }
	}

	private List<String> getParameterNames(ColumnSet metadata) {
		List<ProcedureParameter> metadataParams = metadata.getColumns();
		List<String> names = new ArrayList<String>();
  
		for (int i = 0; i < metadataParams.size(); i++ ) {
			// Parameters with direction 3 are left out, so positions count only the others: for
			// [a, r (direction 3), b], position 2 maps to b.
			if (metadataParams.get(i).getDirection() != 3) { 
				names.add(metadataParams.get(i).getName());
			}
		}

		return names;
	}

	private int isSystemProcedure() {
		// Checked once and cached; names are compared without regard to case.
		if (UNSET == systemProcedureState) {
			systemProcedureState = USER_PROCEDURE;
			TableRef2 tableRef = this.getProcedureName();
			if (tableRef != null) {
				for (String procName : SYSTEM_PROCEDURE_NAMES) {
					if (StringUtils.equalsIgnoreCase(procName, tableRef.getName())) {
						systemProcedureState = SYSTEM_PROCEDURE;
					}
				}
			}
		}
		return systemProcedureState;
	}

	private ResultSetWrapper executeSystemProcedure() throws Exception {
		TableRef2 tableRef = this.getProcedureName();

		SchemaLocator req = new SchemaLocator(connection, null);

		// lookup the object
		SchemaTable tab = req.locateObjectWithFlags(tableRef.getName()+"."+"rsb", 2);
		if (tab == null) {
			// object doesn't exist
			throw ExceptionFactory.create( "ExecuteException", "The procedure '{0}' does not exist.", new Object[] { tableRef.getName() } );
		}

		Hashtable map = new Hashtable();
		if ( this.parameters != null )  {
			int size = this.parameters.size();
			for (int i=0;i<size;i++) {
				Param p = this.parameters.get(i);
				// Keys are lowercased, and a repeated name keeps the last value.
				map.put( p.getName().toLowerCase(), p.getValue());
			}
		}
		PagedQuery query = PagedQuery.create(tableRef.getName(), map);
		RowCollector collector = new RowCollector();

		RowContext cols = req.execute(query, collector);
		req.applyRecord(cols, tab);

		EmptyResultBuilder builder = new EmptyResultBuilder(connection, null);
		// Results from the system procedure are applied to the located object, and the caller gets
		// an empty result with no columns.
		return builder.withColumns(new ColumnInfo2[0], new Vector()).build();
	}

}
