/*
 * Finds the script that defines a named schema object and runs scripts or commands on a shared
 * execution engine. locateObjectWithFlags resolves a name to a SchemaTable holding inline content
 * or a file path. It tries key-value metadata first, then a profile source or the file system,
 * then the dialect catalog. execute creates the engine once and fills each call context with the
 * connection, data access, logger and statement details. The apply and execute methods then run a
 * located record or a command in that context.
 */
package DortaVio;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

public class SchemaLocator
{
	/**
	 * These bit values match the masks tested in the code. In locateObjectWithFlags, 4, 1 and 2
	 * select the metadata, provider and engine sources, and in readObjectConfig, 1 enables
	 * set-attribute collection.
	 */
	public static final int FLAG_SET_ATTRIBUTES = 1;
	public static final int FLAG_PROVIDER = 1;
	public static final int FLAG_ENGINE = 2;
	public static final int FLAG_METADATA = 4;

	public SchemaLocator(DateRangeContext connectioncontext, MetadataReader dataaccess)
	{
		engineLock = new Object();
		connectionContext = connectioncontext;
		connection = connectioncontext.getConnection();
		dataAccess = dataaccess;
		// The logger is null when the context has no connection.
		logger = connection == null ? null : connection.getLogger();
	}

	public RowContext execute(PagedQuery statement, RowCollector recordConsumer)
		throws SqlException
	{
		RowContext callCtx = null;
		// Only the thread that builds the engine takes its initial context, which is then cleared
		// so no later call reuses it. Every other call asks the engine for a new context.
		if(engine == null)
		{
			synchronized(engineLock)
			{
				if(engine == null)
				{
					engine = createEngine(connection);
					callCtx = engine.takeInitialContext();
					engine.initialContext = null;
				}
			}
		}
		if(callCtx == null)
			callCtx = engine.newContext();
		ServiceContext callState = ((RequestWrapper)callCtx).getServiceContext();
		callState.options.embedded = true;
		callState.options.quiet = true;
		// The connection entry holds either the wrapping context or the bare connection, as the
		// UseICoreConnectionInProvider option selects.
		if(connection.getBoolean(ConnectionProperty.UseICoreConnectionInProvider, false))
			callState.put("connection", connectionContext);
		else
			callState.put("connection", connection);
		callState.put("dataaccess", dataAccess);
		LogWriter logger = connection == null ? null : connection.getLogger();
		callState.put("logger", logger);
		callState.put("statestore", new StateStore(logger));
		if(statement != null)
		{
			callState.put("statement", statement.getStatementText());
			QueryStatement rsbStmt = statement.getQueryStatement();
			// The parsed statement is cloned before it goes into the call state and the query
			// plugin. Without a query statement both get null and the query id is empty.
			ParsedStatement parsedQuery = rsbStmt != null ? (ParsedStatement)rsbStmt.getParsedStatement().clone() : null;
			callState.put("query", parsedQuery);
			callState.put("parameters", statement.getParameters());
			callState.put("behavior", Integer.valueOf(statement.getBehavior()));
			callState.put("queryid", rsbStmt == null ? "" : rsbStmt.getId());
			EnginePlugin plugins[] = {
				new ConnectionPlugin(getConnection()), new QueryPlugin(parsedQuery, statement.getParameters(), statement.getBehavior())
			};
			callState.installPlugins(plugins);
		}
		if(recordConsumer != null)
			callState.addSink(recordConsumer);
		Hashtable config = statement != null ? statement.getConfig() : null;
		if(config == null)
			config = new Hashtable();
		// Method codes 0 to 4 set @x-http-method to GET, POST, MERGE, DELETE or GETDELETED, and
		// any other code sets nothing.
		if(statement != null)
			switch(statement.getMethod())
			{
			case 0:
				config.put("@x-http-method", "GET");
				break;

			case 1:
				config.put("@x-http-method", "POST");
				break;

			case 2:
				config.put("@x-http-method", "MERGE");
				break;

			case 3:
				config.put("@x-http-method", "DELETE");
				break;

			case 4:
				config.put("@x-http-method", "GETDELETED");
				break;
			}
		ConfigFlags.apply(callState, config);
		return callCtx;
	}

	/** The system scripts embedded in the driver. */
	public ScriptCatalog getEmbedded()
		throws SqlException
	{
		return ScriptCatalog.getDefault();
	}

	public MetadataReader getDataAccess()
	{
		return dataAccess;
	}

	public Connection2 getConnection()
	{
		return connection;
	}

	public ScriptCatalog getDialect()
		throws SqlException
	{
		// The dialect is cached after the first call. SupportsMultipleSchemas forces CosmosDB;
		// otherwise the Dialect option is used, falling back to CosmosDB when empty.
		if(dialect != null)
			return dialect;
		synchronized(engineLock)
		{
			if(dialect == null)
			{
				String dialectName;
				if(connection.getOptionBoolean(ConnectionProperty.SupportsMultipleSchemas, false))
				{
					dialectName = "CosmosDB";
				} else
				{
					dialectName = getConnection().getOptionString(ConnectionProperty.Dialect);
					if(StringUtils.isNullOrEmpty(dialectName))
						dialectName = "CosmosDB";
				}
				dialect = ScriptCatalog.forName(dialectName);
			}
			return dialect;
		}
	}

	public SchemaTable locateObject(String objName)
		throws SqlException
	{
		return locateObjectWithFlags(objName, 7);
	}

	public SchemaTable locateObjectWithFlags(String objName, int flags)
		throws SqlException
	{
		if(StringUtils.isNullOrEmpty(objName))
			return null;
		SchemaTable ref = new SchemaTable();
		try
		{
			// The name is split into a file name and a directory. With no parent, the base
			// directory is used; an absolute parent is kept, and a relative one is resolved
			// against the base. So sub/Table.rsd becomes Table.rsd in sub under the connection
			// location.
			File objFile = new File(objName);
			ref.name = objFile.getName();
			String dir = objFile.getParent();
			if(StringUtils.isNullOrEmpty(dir))
				ref.directory = getBaseDirectory();
			else
			if(objFile.isAbsolute())
				ref.directory = dir;
			else
				ref.directory = StringUtils.resolvePath(getBaseDirectory(), dir, false);
		}
		catch(Exception e)
		{
			if(logger != null);
			return null;
		}
		// Sources are tried as metadata, then provider, then engine, and the first hit returns. A
		// metadata failure logs a warning and ends the search with null, while a provider failure
		// only logs and falls through to the engine.
		if((flags & 4) > 0)
		{
		    KeyValueSource cat = connection.getKeyValueSource();
			if(cat != null)
				try
				{
					String metadata = cat.lookupValue(ref.name);
					if(!StringUtils.isNullOrEmpty(metadata))
					{
						// A metadata hit carries inline content and no directory, and source
						// records which lookup matched.
						ref.directory = null;
						ref.source = 4;
						ref.content = metadata;
						return ref;
					}
				}
				catch(Exception e)
				{
					if(logger != null)
						logger.log(5, "[ |Q-Id]\t[META|Schema] Engine ", MessageFormatter.format("Warning: {0}", new Object[] {
							StringUtils.errorMessage(e)
						}), "META", "Schema");
					return null;
				}
		}
		if((flags & 1) > 0)
		{
		    ProfileSource objectStore = connection.getProfileSource();
			try
			{
				// With a profile source, the name is looked up there and returned as content.
				// Without one, the file must exist in the resolved directory and is returned as a
				// path.
				if(objectStore != null)
				{
					String serverSR = objectStore.find(ref.name, false);
					if(!StringUtils.isNullOrEmpty(serverSR))
					{
						ref.path = null;
						ref.content = serverSR;
						ref.source = 1;
						return ref;
					}
				} else
				{
					String mappedPath = StringUtils.combinePath(ref.directory, ref.name);
					if(StringUtils.fileExists(mappedPath))
					{
						ref.path = mappedPath;
						ref.content = null;
						ref.source = 1;
						return ref;
					}
				}
			}
			catch(Exception e)
			{
				if(logger != null)
					logger.log(5, "[ |Q-Id]\t[META|Schema] Engine ", MessageFormatter.format("Warning: {0}", new Object[] {
						StringUtils.errorMessage(e)
					}), "META", "Schema");
			}
		}
		if((flags & 2) > 0)
		{
			String engineSR = getDialect().getTable(ref.name);
			if(!StringUtils.isNullOrEmpty(engineSR))
			{
				ref.path = null;
				ref.content = engineSR;
				ref.source = 2;
				return ref;
			}
		}
		// No enabled source matched, so the name is logged, quoted when quoting succeeds.
		if(logger != null)
		{
			String objNameStr;
			try
			{
				objNameStr = StringUtils.quoteName(ref.name);
			}
			catch(IOException e)
			{
				objNameStr = ref.name;
			}
			logger.log(5, "[ |Q-Id]\t[META|Schema] Engine ", MessageFormatter.format("Invalid object name '{0}'", new Object[] {
				objNameStr
			}), "META", "Schema");
		}
		return null;
	}

	public PropertyBag readObjectConfig(String objName, int flags)
		throws SqlException
	{
		// The object is always searched in all sources, and the flags only decide what is read
		// from it. With bit 1 set, each SetKeyword child of a top-level ScriptOutput contributes
		// its attr and value, so attr title with value X yields set:title = X. A missing object, a
		// cleared bit or a workbook without a root gives an empty bag.
		SchemaTable objSR = locateObject(objName);
		PropertyBag result = PropertyBagFactory.create();
		if(objSR != null)
		{
			if((flags & 1) > 0)
			{
				ScriptFile wb = toWorkbook(objSR);
				if(wb == null || wb.root == null)
					return result;
				for(int sheetIdx = 0; sheetIdx < wb.root.childCount(); sheetIdx++)
				{
					ParserContext sheet = wb.root.getChild(sheetIdx);
					if(sheet != null)
					{
						if(sheet.node instanceof ScriptOutput)
						{
							for(int childIdx = 0; childIdx < sheet.childCount(); childIdx++)
							{
								ParserContext child = sheet.getChild(childIdx);
								if(child != null)
								{
									if(child.node instanceof SetKeyword)
									{
										String attrName = null;
										String attrVal = null;
										for(Object obj : child.attributes)
										{
											if(obj instanceof ItemEntry)
											{
												ItemEntry kv = (ItemEntry)obj;
												if(StringUtils.textEquals("attr", kv.getKey()))
													attrName = kv.getValue();
												else
												if(StringUtils.textEquals("value", kv.getKey()))
													attrVal = kv.getValue();
											}
										}

										// An empty attribute name or a null value is skipped, but
										// an empty value is kept.
										if(!StringUtils.isNullOrEmpty(attrName) && attrVal != null)
											result.set((new StringBuilder()).append("set:").append(attrName).toString(), attrVal);
									}
								}
							}

						}
					}
				}

			}
		}
		return result;
	}

	public List<PropertyBag> loadSchemaRecords(SchemaTable objSR)
		throws Exception
	{
		// The @info flag goes onto a fresh call context whose collector gathers the records
		// produced by running the schema.
		Hashtable flagsConfig = new Hashtable();
		flagsConfig.put("@info", "1");
		RowCollector consumer = new RowCollector();
		RowContext rebind = execute(PagedQuery.create(null, flagsConfig), consumer);
		applyRecord(rebind, objSR);
		return consumer.getRecords();
	}

	public void applyRecord(RowContext callCtx, SchemaTable objSR)
		throws SqlException
	{
		// Records without inline content run from their path. Inline content is loaded into a
		// ScriptFile with the record's directory and name and run in the call's service context.
		if(StringUtils.isNullOrEmpty(objSR.content))
			callCtx.runScript(objSR.path);
		else
		{
			ScriptFile wb = new ScriptFile(null);
			ServiceContext callState = ((RequestWrapper)callCtx).getServiceContext();
			wb.loadContent(objSR.directory, objSR.name, objSR.content, null, null);
			wb.run(callState);
		}
	}

	public void applyAuthenticator(RowContext callCtx, Command authEx)
		throws SqlException
	{
		callCtx.runCommand(authEx);
	}

	public void applyRecordWithOptions(RowContext callCtx, SchemaTable objSR, Hashtable flagsConfig)
		throws SqlException
	{
		// The flags are applied to the service context before the record runs.
		if(flagsConfig != null)
			ConfigFlags.apply(((RequestWrapper)callCtx).getServiceContext(), flagsConfig);
		applyRecord(callCtx, objSR);
	}

	public void applyAuthenticatorWithOptions(RowContext callCtx, Command authEx, Hashtable flagsConfig)
		throws SqlException
	{
		if(flagsConfig != null)
			ConfigFlags.apply(((RequestWrapper)callCtx).getServiceContext(), flagsConfig);
		applyAuthenticator(callCtx, authEx);
	}

	ExecutionResult executeRecord(RowContext rebind, SchemaTable objSR, Hashtable flagsConfig, ResultCallback stmtCtx)
		throws SqlException
	{
		RequestWrapper callCtx = (RequestWrapper)rebind;
		// Works like applyRecord but returns the ExecutionResult, parsing a path-based script
		// first.
		if(StringUtils.isNullOrEmpty(objSR.content))
		{
			ScriptFile wb = new ScriptFile(objSR.path);
			wb.parse();
			return ExecutionResult.fromScript(callCtx, wb, null, flagsConfig, stmtCtx, true);
		} else
		{
			ScriptFile wb = new ScriptFile(null);
			wb.loadContent(objSR.directory, objSR.name, objSR.content, null, null);
			return ExecutionResult.fromScript(callCtx, wb, null, flagsConfig, stmtCtx, true);
		}
	}

	ExecutionResult executeAuthenticator(RowContext rebind, Command authEx, Hashtable flagsConfig, ResultCallback stmtCtx)
		throws SqlException
	{
		return ExecutionResult.fromCommand((RequestWrapper)rebind, authEx, null, flagsConfig, stmtCtx, true);
	}

	ScriptFile toWorkbook(SchemaTable objSR)
		throws SqlException
	{
		ScriptFile wb = null;
		if(objSR != null)
			if(objSR.content != null)
			{
				wb = new ScriptFile(null);
				wb.loadContent(objSR.directory, objSR.name, objSR.content, null, null);
			} else
			if(objSR.path != null)
				if(StringUtils.isResourcePath(objSR.path))
				{
					String json = StringUtils.resourceName(objSR.path);
					wb = new ScriptFile(null);
					wb.usesFile = false;
					wb.loadContent(null, json, PathResolver.readResource(json), null, null);
				} else
				{
					wb = new ScriptFile(objSR.path);
					wb.parse();
				}
		return wb;
	}

	private String getBaseDirectory()
	{
		// Computed from the connection location on first use and kept, without taking engineLock.
		if(baseDirectory == null)
			baseDirectory = StringUtils.normalizePath(connection.getLocation(), false);
		return baseDirectory;
	}

	private static RsbExecutionEngine createEngine(Connection2 connection)
		throws SqlException
	{
		// Each recognized DisableEngineOptimization item switches off one global engine option,
		// and unknown items are ignored.
		String disableEngineOpt[] = connection.getOptionArray(ConnectionProperty.DisableEngineOptimization);
		if(disableEngineOpt != null)
		{
			for(String item : disableEngineOpt)
			{
				if(item.equals("ITERATOR_SHALLOW_CLONE_RESULTS"))
					EngineOptions.set(40, false);
				else
				if(item.equals("COMPLEX_RSBSCRIPT"))
					EngineOptions.set(41, false);
			}

		}
		String codepage = null;
		// The native library folder is the install directory if it holds any .dll, otherwise its
		// bin subfolder if that does. Any failure leaves it null.
		try
		{
			String installPath = StringUtils.directoryOf(CosmosDbDriverInfo.getDriverInfo("Location"));
			String driverFolder;
			if(!StringUtils.isNullOrEmpty(installPath))
			{
				driverFolder = StringUtils.combinePath(installPath, "bin");
				if(StringUtils.listFiles(installPath, "*.dll").length != 0)
					codepage = installPath;
				else
				if(StringUtils.directoryExists(driverFolder) && StringUtils.listFiles(driverFolder, "*.dll").length != 0)
					codepage = driverFolder;
			}
		}
		catch(Exception e) { }
		// A class named in RSBKnownOperations replaces the default operation set, and an
		// instantiation failure is rethrown as SqlException. Operations that need the connection
		// receive it before the engine is built.
		Class<OperationSet> operationSetClass = (Class<OperationSet>)connection.getOptionRaw(ConnectionProperty.RSBKnownOperations);
		OperationSet operations;
		if(operationSetClass != null)
			try
			{
				operations = operationSetClass.newInstance();
			}
			catch(Exception e)
			{
				throw new SqlException("", StringUtils.errorMessage(e), e);
			}
		else
			operations = defaultOperations();
		if(operations instanceof ConnectionAwareOperations)
			((ConnectionAwareOperations)operations).configure(connection);
		return new RsbExecutionEngine(null, codepage, operations, 8);
	}

	private static OperationSet defaultOperations()
	{
		return KnownOperations.create();
	}

	private Object engineLock;
	private RsbExecutionEngine engine;
	private ScriptCatalog dialect;
	private DateRangeContext connectionContext;
	private Connection2 connection;
	private MetadataReader dataAccess;
	private String baseDirectory;
	private LogWriter logger;
}
