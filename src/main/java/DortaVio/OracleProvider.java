/*
 * Adapts a generic database access layer to Oracle. It builds thin-driver connection URLs and
 * parses them back, and it truncates and upper-cases identifiers before most metadata lookups.
 * When a name matches no real table, it falls back to ALL_SYNONYMS. Bulk loads are wrapped by
 * onTableStart and onTableEnd, which share the disabledConstraints list: indexes and primary keys
 * switched off before writing are switched back on afterwards, and mergeTable runs its generated
 * MERGE between that pair. getColumns stores the table's primary-key column in a field that
 * readColumn consults, so readColumn only sees the right value after getColumns has set it.
 * Generated selects pass through an inner rewriter that truncates table names and turns INDEXOF
 * into INSTR minus one, and are then wrapped in a rownum subquery for paging.
 */
package DortaVio;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Holds per-instance state that each call can change: getColumns overwrites primaryKeyColumn and
 * onTableStart appends to disabledConstraints, so results depend on the order in which calls are
 * made.
 */
public class OracleProvider extends AbstractDbAccess {

	// Oracle-specific constants.
	public static final String ORACLE_CONNECTION_CLASS = "oracle.jdbc.OracleConnection";
	public static final String ORACLE_CONNECTION_CLASS_ALT = "oracle.jdbc.OracleConnection";
	public static final String ORACLE_DRIVER_CONNECTION_CLASS = "oracle.jdbc.driver.OracleConnection";

	public static final String ORACLE_CONNECTION_CLASS_2 = "oracle.jdbc.OracleConnection";
	public static final String ORACLE_DRIVER_CLASS = "oracle.jdbc.OracleDriver";

	public static final String ORACLE_DRIVER_CLASS_2 = "oracle.jdbc.OracleDriver";

	public static final String ORACLE_DRIVER_INTERNAL_CLASS = "oracle.jdbc.driver.OracleDriver";

	public static final String ORACLE_DRIVER_CLASS_3 = "oracle.jdbc.OracleDriver";

	/**
	 * Keys written into a synonym's attribute list by getSynonyms2 as alternating key and value
	 * entries, and read back through getProperty in getSynonymColumns.
	 */
	private static final String SYNONYM_TABLE_NAME_KEY = "SynonymTableName";
	private static final String SYNONYM_TABLE_SCHEMA_KEY = "SynonymTableSchema";
	
	/**
	 * Upper bound for identifier length; connect clamps any larger configured value down to it,
	 * and table names are truncated to the resulting limit.
	 */
	private static final int MAX_IDENTIFIER_LENGTH = 30;
	/**
	 * Width above which buildUpdateMapping treats a VARCHAR source column as long; the same
	 * constant appears in the VARCHAR2 type record.
	 */
	private static final int MAX_VARCHAR2_LENGTH = 4000;
	
	/**
	 * Stays -1 until connect runs; every method that truncates names passes this field as is, so
	 * they rely on connect having set it first.
	 */
	private int maxIdentifierLength = -1;
	
	/**
	 * Handed to DatabaseDialect.forConnectionString in createDialect in place of an actual
	 * connection string.
	 */
	private String driverClassName;
	
	/**
	 * Set by getColumns for the table being read and compared case-insensitively with each column
	 * name in readColumn; holds null when the lookup finds no primary key.
	 */
	private String primaryKeyColumn;
	
	/**
	 * Filled by onTableStart with one entry per index: the table name in name, the index name in
	 * type and the constraint type in value; onTableEnd re-enables and removes the entries for its
	 * table.
	 */
	private Vector<ParsedReference> disabledConstraints = new Vector<ParsedReference>();

	/**
	 * Holds only the thin-driver prefix; buildConnectionString always writes the first entry and
	 * parseProperties validates against the list.
	 */
	private static final String[] URL_PREFIXES = { "jdbc:oracle:thin:" };


	/**
	 * Defaults the driver class to the standard Oracle driver name.
	 */
	public OracleProvider(DbConnection settings) {
		this(settings, ORACLE_DRIVER_CLASS);
	}

	public OracleProvider(DbConnection settings, String driverClassName) {
		super(settings);
		this.driverClassName = driverClassName;
	}
	
	/**
	 * Replaces the base list of required connection keys with server and sid.
	 */
	@Override
	public DialectInfo getConfig() {
		dialectInfo = super.getConfig();
		dialectInfo.requiredKeys = new String[] {"server", "sid"};
		return dialectInfo;
	}
	
	@Override
	protected void connect(boolean getMetaData) throws Exception {
		super.connect(getMetaData);
		
		// Read after the base connection is up. Example: tablenamemaxsize 64 is clamped to 30, 20
		// stays 20, and a result of -1 is also replaced by 30.
		maxIdentifierLength = StringUtils.parseIntOrDefault(getConnectionProperty("tablenamemaxsize"), MAX_IDENTIFIER_LENGTH);
		if (maxIdentifierLength > MAX_IDENTIFIER_LENGTH || maxIdentifierLength == -1) {
			maxIdentifierLength = MAX_IDENTIFIER_LENGTH;
		}
	}

	// ----------------------------------------------------------------
	// Database/Schema enumeration
	//
	@Override
	public CatalogMetadata[] getCatalogs() throws Exception {
		ensureConnected();
		log("Invoking getCatalogs()", 5);
		log("Single Catalog:ExampleCo", 5);
		// A single fixed catalog is reported; readTableCatalog, readTableCat and readProcedureCat
		// return the same name, so listings agree with it.
		return new CatalogMetadata[] {new CatalogMetadata("ExampleCo", null)};
	}

	@Override
	public SchemaMetadata[] getSchemas(String db) throws Exception {
		ensureConnected();

		// Names are upper-cased when the identifier rules say the server stores uppercase, which
		// matches how Oracle stores unquoted names; the same step recurs before each lookup below.
		db = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(db) : db;
		log(StringUtils.format("Invoking getSchemas({0})", new String[] {db}), 5);
		// Passes db as the catalog argument with no schema pattern, so every schema of that
		// catalog is listed.
		return readSchemas(new ResultSetReader(connection.getMetaData().getSchemas(db, null)), db);
	}

	// ----------------------------------------------------------------
	// Table/View enumeration
	//
	@Override
	public IndexMetadata[] getIndexes(String db, String schema, String tableName) throws Exception {
	    db = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(db) : db;
		schema = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(schema) : schema;		
		// Truncation comes before case normalization. Example: a 40-character name is cut to the
		// connect-time limit (30 by default) and then upper-cased before the base index lookup.
		tableName = truncateName(tableName, maxIdentifierLength);
		tableName = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(tableName) : tableName;

		return super.getIndexes(db, schema, tableName);
	}

	@Override
    public ColumnInfo2[] getColumns(String db, String schema, String tableName) throws Exception {
		ensureConnected();

		db = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(db) : db;
		schema = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(schema) : schema;
		tableName = truncateName(tableName, maxIdentifierLength);
		tableName = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(tableName) : tableName;

		// Get table's primary key, which is an autoincrement column.
		primaryKeyColumn = findPrimaryKeyColumn(tableName);

		if (maxIdentifierLength > 0 && tableName != null && tableName.length() > maxIdentifierLength) {
			tableName = tableName.substring(0, maxIdentifierLength);
		}

		log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[] {db, schema, tableName}), 5);
		// Primary keys are looked up with the normalized names so that readColumns can mark key
		// columns.
		List primaryKeys = getPrimaryKeys(db, schema, tableName);

		// The driver gets a null catalog, and readColumn sees primaryKeyColumn as set above. When
		// the table yields no columns, the name may be a synonym, so getSynonymColumns resolves it
		// and returns the target's columns under this name.
		ColumnInfo2[] result = readColumns(new ResultSetReader(connection.getMetaData().getColumns(null, schema, tableName, null)), primaryKeys, db, schema, tableName);
		return (result == null || result.length == 0) ? getSynonymColumns(db, schema, tableName) : result;
	}

	@Override
	public ProcedureMetadata[] getProcedures(String db, String schema, String procedure) throws Exception {
		ensureConnected();

		db = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(db) : db;
		schema = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(schema) : schema;		

		log(StringUtils.format("Invoking getProcedures({0}, {1})", new String[] {db, schema}), 5);
		// The driver is asked for all procedures of the schema with a null name pattern, and
		// results are labelled with the fixed catalog name rather than db.
		return readProcedures(new ResultSetReader(connection.getMetaData().getProcedures(null, schema, null)), "ExampleCo", schema);
	}

	@Override
	public ProcedureParameter[] getProcedureParameters(String db, String schema, String name) throws Exception {
		ensureConnected();

		db = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(db) : db;
		schema = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(schema) : schema;
		name = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(name) : name;

		log(StringUtils.format("Invoking getProcedureParameters({0}, {1}, {2})", new String[] {db, schema, name}), 5);
		// The procedure name is upper-cased like the schema so it compares equal to the name
		// stored by Oracle.
		return readProcedureParameters(new ResultSetReader(connection.getMetaData().getProcedureColumns(null, schema, name, null)), "ExampleCo", schema, name);
	}

	@Override
	public ProcessingOptions transfer(ResultSetWrapper tableSchema, TableRef2 table, TransferOptions options) throws Exception {
		// Works on a clone so the caller's options keep their original flags.
		TransferOptions sourceOprionts = options.clone();
		
		// Column data type alteration is turned off when option 1 is set.
		if (sourceOprionts.hasPrimaryFlag(1)) { 
			if(sourceOprionts.hasTertiaryFlag(32)) {
				// Clears bit 0x20, the same bit tested as 32 above, and only in the clone passed
				// to the base transfer.
				sourceOprionts.flagsTertiary &= ~0x20;
				log(2, "", "The column data type alteration is disabled.", null);
			}	
		}		
		return super.transfer(tableSchema, table, sourceOprionts);
	}
	
	@Override
	public void mergeTable(TableRef2 source, TableRef2 target) throws Exception {
		// Flag 16 is checked through supportsDml; without it the call fails with the
		// unsupported-merge message before any SQL is built.
		if (!supportsDml(16)) {
			throw new MessageException2(DriverExceptions.create("The merge operation is not supported in {0} data base.", new Object[] {getProductName()}));
		}
		
		// Retrieve the list of columns and primary keys for the destination.		
		ColumnInfo2[] colTo = getColumns(target.getCatalog(), target.getSchema(), target.getTableName());
		
		// Collects column names in metadata order, plus the zero-based positions of primary-key
		// columns, which buildMergeStatement matches by position. Example: columns ID, NAME, CODE
		// with ID and CODE as keys give positions 0 and 2.
		List<String> colArr = new ArrayList<String>();
		List<Integer> pkyArr = new ArrayList<Integer>();
		int pos = 0;
		for (ColumnInfo2 column : colTo) {
			colArr.add(column.getColumnName());
			
			if (column.isPrimaryKey()) {
				pkyArr.add(pos);
			}
			pos++;
		}
		
		int[] pkeysTo = new int[pkyArr.size()];
		
		for (int i = 0; i < pkeysTo.length; i++) {
			pkeysTo[i] = pkyArr.get(i);
		}
		
		// Both names are truncated to the identifier limit before qualifying; the target becomes
		// alias A and the source alias B in the statement.
		String oracleMergeSql = buildMergeStatement(buildQualifiedName(truncateTableName(target, maxIdentifierLength)), buildQualifiedName(truncateTableName(source, maxIdentifierLength)), colArr, pkeysTo);

		// Disable table logging and indexes.
		onTableStart(target);
		
		// onTableEnd runs in finally, so logging and indexes are restored even when the merge
		// throws; onTableStart itself logs its errors instead of throwing them.
		try {
			// Execute merge statement.
			executeAndClose(new QueryStatement(new ParsedStatement(oracleMergeSql, null, StatementType.UNKNOWN), 1), null, 0);
		} finally {
			// Re-enable table logging and indexes.
			onTableEnd(target);
		}
	}

	@Override
	public void onTableEnd(final TableRef2 table) {
		TableRef2 tableRef = truncateTableName(table, maxIdentifierLength);

		try {
			// Walks backwards because entries are removed by index inside the loop; walking
			// forwards would skip the entry after each removal.
			for (int i = disabledConstraints.size() - 1; i >= 0; i--) {
				ParsedReference reference = disabledConstraints.get(i);

				if (StringUtils.equalsIgnoreCase(reference.name, tableRef.getTableName())) {
					// Entries with constraint type P are primary keys and are re-enabled as
					// constraints. Every other entry, including indexes with no matching
					// constraint, is rebuilt, which makes an index marked unusable usable again.
					if (StringUtils.equalsIgnoreCase("P", reference.value)) {
						log(5, "Enable the '{0}' primary key. ", new String[] {reference.type});
						executeAndClose(new QueryStatement(new ParsedStatement("ALTER TABLE " + buildQualifiedName(tableRef) + " ENABLE CONSTRAINT " + reference.type, null, StatementType.UNKNOWN), 1), null, 0);
					} else {
						log(5, "Enable the '{0}' index.", new String[] {reference.type});
						executeAndClose(new QueryStatement(new ParsedStatement("ALTER INDEX " + reference.type + " REBUILD", null, StatementType.UNKNOWN), 1), null, 0);
					}
					// Removing the entry keeps the list from growing across loads and stops the
					// next onTableStart for this table from processing it again.
					disabledConstraints.remove(i);
				}
			}
			
			log(5, "Enable the '{0}' table's NOLOGGING.", new String[] {buildQualifiedName(tableRef)});
			// Restores redo logging on the table after the load, whether or not any index entry
			// matched.
			executeAndClose(new QueryStatement(new ParsedStatement("ALTER TABLE " + buildQualifiedName(tableRef) + " LOGGING", null, StatementType.UNKNOWN), 1), null, 0);
		} catch (Exception ex) {
			// Errors are logged at level 1 and swallowed, so a failed re-enable leaves the
			// remaining entries in the list and does not interrupt the caller.
			log(1, "Invoking postWrite is failed, ERROR: {0}", new String[] {StringUtils.messageOf(ex)});
		}
	}

	@Override
	public void onTableStart(final TableRef2 table) {
		TableRef2 tableRef = truncateTableName(table, maxIdentifierLength);

		StringBuilder sbQuery = new StringBuilder();
		// Builds the filter from whichever of owner and table name is present, joined with AND
		// when both are set; quotes are doubled so names containing apostrophes stay inside the
		// literals.
		if (!StringUtils.isEmpty(tableRef.getSchema())) {
			sbQuery.append(" i.TABLE_OWNER='").append(escapeSqlLiteral(tableRef.getSchema())).append("'");
		}

		if (!StringUtils.isEmpty(tableRef.getTableName()) && sbQuery.length() > 0) {
			sbQuery.append(" AND ");
			sbQuery.append(" i.TABLE_NAME='").append(escapeSqlLiteral(tableRef.getTableName())).append("'");
		} else if (!StringUtils.isEmpty(tableRef.getTableName()) && sbQuery.length() == 0) {
			sbQuery.append(" i.TABLE_NAME='").append(escapeSqlLiteral(tableRef.getTableName())).append("'");
		}

		// The LEFT JOIN keeps indexes with no matching constraint; for those the constraint type
		// is null, and they are later handled as plain indexes.
		sbQuery.insert(0, "SELECT i.INDEX_NAME, c.CONSTRAINT_TYPE FROM ALL_INDEXES i LEFT JOIN USER_CONSTRAINTS c ON i.INDEX_NAME=c.CONSTRAINT_NAME AND i.TABLE_OWNER=c.OWNER WHERE ");

		ResultSetWrapper resultSet = null;
		QueryRequest queryRequest = null;

		try {
			try {
				queryRequest = createRequest(new QueryStatement(new ParsedStatement(sbQuery.toString(), null, StatementType.UNKNOWN), 1));
				resultSet = executeQuery(queryRequest, null, 0);

				// Each index of the table is appended with the table name, so entries left from an
				// earlier load of the same table that never reached onTableEnd stay alongside the
				// new ones.
				while (resultSet.next()) {
					ParsedReference pr = new ParsedReference();
					pr.name = tableRef.getTableName();
					pr.type = (String) resultSet.getValue(0, Types.VARCHAR);
					pr.value = (String) resultSet.getValue(1, Types.VARCHAR);
					
					disabledConstraints.add(pr);
				}
			} finally {
				// Closes the result set before the request that produced it, whether or not
				// reading failed.
				if (resultSet != null) {
					resultSet.close();
				}
				if (queryRequest != null) {
					queryRequest.close();
				}
			}

			// Disables each recorded entry for this table before the load: primary keys through
			// DISABLE CONSTRAINT, and all other indexes by marking them UNUSABLE.
			for (int i = 0; i < disabledConstraints.size(); i++) {
				ParsedReference reference = disabledConstraints.get(i);

				if (StringUtils.equalsIgnoreCase(reference.name, tableRef.getTableName())) {
					if (StringUtils.equalsIgnoreCase("P", reference.value)) {
						log(5, "Disable the '{0}' primary key. ", new String[] {reference.type});
						executeAndClose(new QueryStatement(new ParsedStatement("ALTER TABLE " + buildQualifiedName(tableRef) + " DISABLE CONSTRAINT " + reference.type, null, StatementType.UNKNOWN), 1), null, 0);
					} else {
						log(5, "Disable the '{0}' index.", new String[] {reference.type});
						executeAndClose(new QueryStatement(new ParsedStatement("ALTER INDEX " + reference.type + " UNUSABLE", null, StatementType.UNKNOWN), 1), null, 0);
					}
				}
			}
			
			log(5, "Disable the '{0}' table's NOLOGGING.", new String[] {buildQualifiedName(tableRef)});
			// Switching the table to NOLOGGING is the last step, after the index changes;
			// onTableEnd reverses it with LOGGING.
			executeAndClose(new QueryStatement(new ParsedStatement("ALTER TABLE " + buildQualifiedName(tableRef) + " NOLOGGING", null, StatementType.UNKNOWN), 1), null, 0);
		} catch (Exception ex) {
			log(1, "Invoking preWrite is failed. ERROR: {0}", new String[] {StringUtils.messageOf(ex)});
		}
	}

	@Override
	public TableRef2 createTempTable(TableRef2 refSource, TableRef2 refTempSource, boolean usePrefix) throws Exception {
		// Case is applied, then the name is truncated to the identifier limit, then upper-cased
		// when identifiers are stored uppercase; the owner goes through the same steps except
		// truncation.
		String source = truncateName(applyCase(refSource.getTableName()), maxIdentifierLength);
		source = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(source) : source;
		
		String sourceOwner = applyCase(refSource.getSchema());
		sourceOwner = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(sourceOwner) : sourceOwner;

		String tempDest = truncateName(applyCase(refTempSource.getTableName()), maxIdentifierLength);
		tempDest = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(tempDest) : tempDest;
		
		// Build reference for temp table to create.
		TableRef2 tempTable = new TableRef2(null, sourceOwner, tempDest, tempDest);

		// Drop temp table if it exists.
		if (usePrefix) {
			// Drops only when usePrefix is set; otherwise an existing table with the temp name
			// makes the later CREATE fail.
			dropTableIfExists(tempTable);
		}
		
		String createQuery;
		
		// Create temp table as a blank copy of the source, using its DDL.
		if (refSource.getSchema() == null) {
			// Without a schema, dbms_metadata.get_ddl resolves the table for the current user;
			// with one, the owner is passed as the third argument.
			createQuery = StringUtils.format("SELECT dbms_metadata.get_ddl( 'TABLE', '{0}') as SQL FROM DUAL", new String[] {escapeSqlLiteral(source)});
		} else {
			createQuery = StringUtils.format("SELECT dbms_metadata.get_ddl( 'TABLE', '{0}', '{1}') as SQL FROM DUAL", new String[] {escapeSqlLiteral(source), escapeSqlLiteral(sourceOwner)});
		}
		
		ResultSetReader reader = null;
		String rawSql = null;
		
		try {
			reader = executeQuery(createQuery, null);
			// Only the first row is read, and an empty SQL column is reported as a failure to
			// create the temp table.
			if (reader.advance()) {				
				String sql = reader.getString("SQL");
				if (StringUtils.isEmpty(sql)) {
					throw DriverExceptions.create(getProductName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] {tempTable.getDisplayName(),
							StringUtils.formatSingle("Unable to retrieve the create table information for the original table '{0}'.", refSource.getDisplayName())});
				}
				// Rewrites the returned DDL so it creates the temp table under its own qualified
				// name with the source's definitions.
				rawSql = toCreateTable(sql, buildQualifiedName(tempTable));
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		
		// Runs the rewritten DDL, which creates the empty temp table in the source owner's schema.
		executeAndClose(new QueryStatement(new ParsedStatement(rawSql, null, StatementType.UNKNOWN), 1), null, 0);

		return tempTable;
	}

	@Override
	public String generateSql(JoinVisitable selectQuery) throws Exception {
		// Parses the select, lets the rewriter truncate table names and replace INDEXOF, then
		// renders the SQL with rownum paging.
		ParsedStatement pstatement = new ParsedStatement(selectQuery);

		ExpressionRule processor = createQueryProcessor();
		if (processor != null) {
			processor.apply(pstatement);
		}

		return buildSelectSql(pstatement, identifierRules, dialect.getFormatter());
	}

	@Override
	protected TableMetadata[] queryTables(String db, String schema, boolean isCurrent) throws Exception {
		db = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(db) : db;
		schema = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(schema) : schema;
		
		// Tables and synonyms are fetched separately with the normalized names, and synonyms are
		// appended after the tables.
		TableMetadata[] tables = super.queryTables(db, schema, isCurrent);
		TableMetadata[] synonyms = getSynonyms2(db, schema, (String) null);
		
		// With no tables, the synonym array is returned as is, which may be empty.
		if (tables == null || tables.length <= 0) {
			return synonyms;
		}
			
		if (synonyms != null && synonyms.length > 0) {
			ArrayList outputList = new ArrayList();		
			
			for (TableMetadata table : tables) {
				outputList.add(table);
			}
			
			for (TableMetadata synonym : synonyms) {
				outputList.add(synonym);
			}
			
			return (TableMetadata[])outputList.toArray(new TableMetadata[outputList.size()]);
		}
		
		return tables;
	}
	
	@Override
	protected String getProductName() {
		return "Oracle";
	}
	
	@Override
	protected DatabaseDialect createDialect(String connectionString, String cryptoKey, HashMap<String, String> settings) throws Exception {
		// Ignores the connection string and settings; the dialect is chosen from the driver class
		// name given at construction.
		return DatabaseDialect.forConnectionString(driverClassName);
	}

	@Override
	protected ExpressionRule createQueryProcessor() {
		// A new rewriter is built on each call with the current identifier limit; false and true
		// are passed as its catalog-specific and schema-specific switches.
		return new OracleQueryRewriter(this, maxIdentifierLength, false, true);
	}

	@Override
	protected String readTableCatalog(ResultSetReader resultSet) throws Exception {
		// Ignores the row and reports the fixed catalog name, matching getCatalogs.
		return "ExampleCo";
	}

	@Override
	protected String readTableCat(ResultSetReader resultSet) throws Exception {
		// Same fixed catalog name as readTableCatalog.
		return "ExampleCo";
	}

	@Override
	protected String readProcedureCat(ResultSetReader resultSet) throws Exception {
		// Procedures carry the same fixed catalog name as tables.
		return "ExampleCo";
	}

	@Override
	protected String buildConnectionString(HashMap<String, String> connectionProperties) throws Exception {
		StringBuffer sb = new StringBuffer();
		
		// Starts from the thin-driver prefix, then appends the user, an optional slash and
		// password, and either a Data Source section or an @ descriptor.
		String thePrefix = URL_PREFIXES[0];
		
		sb.append(thePrefix);

		// Check if username is available.
		String username = connectionProperties.get("user");
		// Falls back to the userid key when user is missing or empty; when both are empty, no user
		// is written.
		if (username == null || username.length() <= 0) {
			username = connectionProperties.get("userid");
		}
		if (username != null && username.length() > 0) {
			sb.append(username);
		}
		
		// Check if password is available.
		String password = connectionProperties.get("password");
		// The password is appended only when present, after a slash.
		if (password != null && password.length() > 0) {
			sb.append("/").append(password);
		}

		// Check if Data Source was already provided by the user.
		String dataSource = connectionProperties.get("datasource");
		// A supplied datasource takes priority, and none of server, protocol, port, service name
		// or SID is then required.
		if (dataSource != null && dataSource.length() > 0) {
			sb.append("Data Source=").append(dataSource).append(";");
		} else {
			// Extract subvalues.
			String host = connectionProperties.get("server");
			if (host == null || host.length() <= 0) {
				throw new SqlException("Oracle", "To connect please provide a value for host.");
			}

			String protocol = connectionProperties.get("protocol");
			if (protocol == null || protocol.length() <= 0) {
				throw new SqlException("Oracle", "To connect please provide a value for protocol.");
			}

			String port = connectionProperties.get("port");
			if (port == null || port.length() <= 0) {
				throw new SqlException("Oracle", "To connect please provide a value for port.");
			}

			String serviceName = connectionProperties.get("servicename");
			String sid = connectionProperties.get("sid");
			// Either a service name or a SID is enough; only both being empty is rejected.
			if ((serviceName == null || serviceName.length() <= 0) && (sid == null || sid.length() <= 0)) {
				throw new SqlException("Oracle", "To connect please provide a value for ServiceName or SID.");
			}
			
			// Put it together and return.
			String SERVER_DESCRIPTOR_TEMPLATE = "(DESCRIPTION=(ADDRESS=(PROTOCOL={0})(HOST={1})(PORT={2}))(CONNECT_DATA=({3})))";
			
			String connectData = "";
			// Service name wins when both are given. Example: protocol TCP, host dbhost, port 1521
			// and SID ORCL give
			// @(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=dbhost)(PORT=1521))(CONNECT_DATA=(SID=ORCL))).
			if (serviceName != null && serviceName.length() > 0) {
				connectData = "SERVICE_NAME=" + serviceName;
			} else {
				connectData = "SID=" + sid;
			}
			
			sb.append("@");
			sb.append(StringUtils.format(SERVER_DESCRIPTOR_TEMPLATE, new String[] {protocol, host, port, connectData}));
		}

		String integratedSecurity = connectionProperties.get("integratedsecurity");
		if (integratedSecurity != null && integratedSecurity.length() >= 0 && StringUtils.toBoolean(integratedSecurity, false)) {
			
		}

		return sb.toString();
	}

	@Override
	protected ColumnInfo2 readColumn(ResultSetReader resultSet, List<String> primaryKeys, String db, String schema, String tableName) throws Exception {
		// Starts from the base column and replaces it only when its name matches primaryKeyColumn
		// case-insensitively. The copy keeps every attribute except two: the auto-increment
		// argument is set from the match, and the value after the data type is passed as 0.
		ColumnInfo2 inputColumn = super.readColumn(resultSet, primaryKeys, db, schema, tableName);
		
		// Check if this column is the table's primary key.
		Boolean isPrimaryKey = StringUtils.equalsIgnoreCase(inputColumn.getColumnName(), primaryKeyColumn);
		
		if (isPrimaryKey) {
			return ColumnInfo2.copyWith(inputColumn, 
					inputColumn.getCatalog(), inputColumn.getSchema(), inputColumn.getTableName(), inputColumn.getOwnerName(), 
					inputColumn.getTypeName(), inputColumn.getColumnName(), inputColumn.getOrdinalPosition(), 
					inputColumn.getDataType(), 0, inputColumn.getColumnSize(), 
					inputColumn.getBufferLength(), inputColumn.getDecimalDigits(), inputColumn.getNumPrecRadix(), 
					inputColumn.getNullable(), inputColumn.getRemarks(), inputColumn.getColumnDefault(), 
					inputColumn.getSqlDataType(), inputColumn.isPrimaryKey(), isPrimaryKey.booleanValue(), 
					inputColumn.getCharOctetLength(), inputColumn.getIsNullable());
		}
		
		return inputColumn;
	}
	
	/**
	 * Returns the key column with the lowest position for the given table name, or null when there
	 * is no primary-key row. The query filters on table name alone, not on owner, and failures are
	 * rethrown as SqlException with the text from WriteException.describe.
	 */
	private String findPrimaryKeyColumn(String table) throws Exception {
		String getPKID = StringUtils.format(
				"SELECT cols.column_name, cols.position\n" + 
				"FROM all_constraints cons, all_cons_columns cols\n" + 
				"WHERE cols.table_name = '{0}'\n" + 
				"AND cons.constraint_type = 'P'\n" + 
				"AND cons.constraint_name = cols.constraint_name\n" + 
				"AND cons.owner = cols.owner\n" + 
				"ORDER BY cols.table_name, cols.position", new String[] {escapeSqlLiteral(table)});

		ResultSetReader resultSet = null;
		try {
			resultSet = executeQuery(getPKID, null);
			if (!resultSet.advance()) {
				return null;
			}
			
			return resultSet.getString("column_name");
		} catch (Exception ex) {
			throw new SqlException("GetIdentityColumn", WriteException.describe(ex), ex);
		} finally {
			if (resultSet != null) {
				resultSet.close();
			}
		}
	}

    @Override
    protected int normalizeType(int jdbcType) {
		// DATE columns are reported as TIMESTAMP; every other type uses the base mapping.
		switch (jdbcType) {
		case Types.DATE:
			return Types.TIMESTAMP;
		default:
			return super.normalizeType(jdbcType);
		}
	}

	@Override
    protected int mapSqlType(int jdbcType) {
		// BOOLEAN maps to INTEGER and every other type passes through unchanged; convertValue
		// writes booleans as 1 or 0 to match.
		switch (jdbcType) {
		case Types.BOOLEAN:
			return Types.INTEGER;
		default:
			return jdbcType;
		}
	}

	@Override
	protected Object convertValue(Object inputValue, int sqlType, int jdbcType) throws Exception {
		// LOB values always become timestamps with the GMT setting, whatever the target type,
		// while strings become timestamps only for TIMESTAMP targets. Example: Boolean true with
		// sqlType BOOLEAN becomes 1. Any other value is returned unchanged.
		if (inputValue instanceof LobValue) {
			return toTimestamp((LobValue) inputValue, storeGmtDatetime);

		} else if (sqlType == Types.TIMESTAMP) {
			if (inputValue instanceof String) {
				return toTimestamp(LobValue.fromString((String) inputValue), storeGmtDatetime);
			}

		} else if (sqlType == Types.BOOLEAN) {
			if (inputValue instanceof Boolean) {
				return ((Boolean) inputValue).booleanValue() ? 1 : 0;
			}
		}
		return inputValue;
	}

	@Override
	protected Object getResultValue(ResultSet response, int columnIndex, int jdbcType) throws Exception {
		// TIMESTAMP columns are read through getTimestampValue with the GMT setting; other types
		// go to the base implementation.
		if (jdbcType == Types.TIMESTAMP)
			return getTimestampValue(response, columnIndex, storeGmtDatetime);

		try {
			return super.getResultValue(response, columnIndex, jdbcType);
		} catch (Exception ex) {
			throw ex;
		}
	}

	@Override
	protected IdentifierQuoter createIdentifierRules() throws Exception {
		IdentifierQuoter quoter = super.createIdentifierRules();
		
		// Defaults to lowercase storage off and uppercase storage on; the uppercase flag drives
		// every normalizeCase call in this class.
		quoter.setStoreLowercase(StringUtils.toBoolean(getConnectionProperty("storeslowercaseidentifiers"), false));
		quoter.setStoreUppercase(StringUtils.toBoolean(getConnectionProperty("storesuppercaseidentifiers"), true));
		
		return quoter;
	}

	@Override
	protected MetaDataProvider createMetaDataProvider() {
		// Installs the column-size matcher defined below, using the connection's log writer.
		return new OracleColumnSizeMatcher(this, connectionSettings.getLogWriter());
	}
	
	@Override
	protected String getIdentitySql(String columnName, String db, String schema, String tableName) throws Exception {
		TableRef2 tableRef = new TableRef2(db, schema, tableName);
		String quotedTableRef = buildQualifiedName(tableRef);
		// Upper-cases the whole qualified name and the column. Example: column id gives SELECT
		// MAX("ID") AS "ID" FROM followed by the upper-cased table reference.
		quotedTableRef = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(quotedTableRef) : quotedTableRef;
		columnName = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(columnName) : columnName;
		
		return StringUtils.format("SELECT MAX(\"{0}\") AS \"{1}\" FROM {2}", new String[] {columnName, columnName, quotedTableRef});
	}

	@Override
	protected Vector buildTypeInfo() {
		// A fresh list is built on each call, with thirteen records appended in the order below.
		Vector<TypeInfoRecord> records = new Vector<TypeInfoRecord>();

		TypeInfoRecord record;

		record = new TypeInfoRecord();
		record.a = "VARCHAR2";
		record.b = Types.VARCHAR;
		// The same limit buildUpdateMapping uses to separate short and long columns.
		record.c = MAX_VARCHAR2_LENGTH;
		record.d = "VARCHAR2({0})";
		record.e = "length";
		record.f = "VARCHAR";
		record.g = false;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "CLOB";
		record.b = Types.VARCHAR;
		record.c = Integer.MAX_VALUE;
		record.d = "CLOB";
		record.e = null;
		record.f = "VARCHAR";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "NUMBER";
		record.b = Types.BOOLEAN;
		record.c = 38;
		record.d = "NUMBER";
		record.e = null;
		record.f = "BIT";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "BLOB";
		record.b = Types.BINARY;
		record.c = Integer.MAX_VALUE;
		record.d = "BLOB";
		record.e = null;
		record.f = "BINARY";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "NUMBER";
		record.b = Types.BIGINT;
		record.c = 38;
		record.d = "NUMBER";
		record.e = null;
		record.f = "BIGINT";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "NUMBER";
		record.b = Types.INTEGER;
		record.c = 38;
		record.d = "NUMBER";
		record.e = null;
		record.f = "INTEGER";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "NUMBER";
		record.b = Types.SMALLINT;
		record.c = 38;
		record.d = "NUMBER";
		record.e = null;
		record.f = "SMALLINT";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "NUMBER";
		record.b = Types.FLOAT;
		record.c = 38;
		record.d = "NUMBER";
		record.e = null;
		record.f = "FLOAT";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "NUMBER";
		record.b = Types.DOUBLE;
		record.c = 38;
		record.d = "NUMBER";
		record.e = null;
		record.f = "DOUBLE";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "NUMBER";
		record.b = Types.DECIMAL;
		record.c = 38;
		record.d = "NUMBER";
		record.e = null;
		record.f = "DECIMAL";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "DATE";
		record.b = Types.DATE;
		record.c = 7;
		record.d = "DATE";
		record.e = null;
		record.f = "DATE";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "TIMESTAMP";
		record.b = Types.TIME;
		record.c = 11;
		record.d = "TIMESTAMP";
		record.e = null;
		record.f = "TIME";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		record = new TypeInfoRecord();
		record.a = "TIMESTAMP";
		record.b = Types.TIMESTAMP;
		record.c = 11;
		record.d = "TIMESTAMP";
		record.e = null;
		record.f = "TIMESTAMP";
		record.g = true;
		record.h = true;
		record.i = null;
		record.j = null;
		records.add(record);

		return records;
	}
	
    @Override
	protected Integer[] buildUpdateMapping(ColumnInfo2[] source, ColumnInfo2[] dest, TransferOptions loadMode) throws Exception {
		// For old version of data base.
		if (getServerVersion().getMajor() > 11) {
			return super.buildUpdateMapping(source, dest, loadMode);
		}
		
		// For servers of major version 11 or below, destination columns found in the source are
		// split into two lists. Long means a VARCHAR wider than MAX_VARCHAR2_LENGTH or a BINARY
		// column; everything else is short.
		Integer[] ordinalSet = new Integer[dest.length];
		
		Vector shortColumnsOrdinal = new Vector();
		Vector longColumnsOrdinal = new Vector();
		
		for (int i = 0; i < dest.length; i++) {
			String destName = dest[i].getColumnName();
			// indexOfColumn returns -1 for a destination column with no source match; such a
			// column gets no slot and its place is taken by -1 padding.
			int srcIndex = TempTableHelper.indexOfColumn(source, destName, loadMode.verbose);
			if (srcIndex != -1) {
				ColumnInfo2 srcColumn = source[srcIndex];
				if ((srcColumn.getDataType() == Types.VARCHAR && srcColumn.getColumnSize() > MAX_VARCHAR2_LENGTH) || 
						srcColumn.getDataType() == Types.BINARY) {
					longColumnsOrdinal.add(i);
				} else {
					shortColumnsOrdinal.add(i);
				}
			}
		}

		// Example: destination A, B, C, where the source has A as VARCHAR(100), B as VARCHAR(5000)
		// and no C, gives short [0] and long [1], so the result is [0, 1, -1]; with option 4 set
		// it is [0, -1, -1].
		int currentIndex = 0;
		for (int k = 0; k < shortColumnsOrdinal.size(); k++) {
			ordinalSet[currentIndex] = (Integer) shortColumnsOrdinal.get(k);
			currentIndex++;
		}

		// Long columns go after the short ones unless option 4 is set.
		if (!loadMode.hasPrimaryFlag(4)) {
			for (int k = 0; k < longColumnsOrdinal.size(); k++) {
				ordinalSet[currentIndex] = (Integer) longColumnsOrdinal.get(k);
				currentIndex++;
			}
		}
		
		// Pads the remaining slots with -1 so the array always has one entry per destination
		// column.
		for (; currentIndex < ordinalSet.length; currentIndex++) {
			ordinalSet[currentIndex] = -1;
		}
		
		return ordinalSet;
	}

	// ----------------------------------------------------------------
	// Connectivity functions
	//
	@Override
	protected Hashtable parseProperties(String url) throws Exception {
		// Validate the url.
		stripPrefix(url, URL_PREFIXES);

		Hashtable sections = new Hashtable();
		
		// Only the text after the first @ is parsed, split on colons. Example: @dbhost:1521:ORCL
		// gives server dbhost, port 1521 and sid ORCL. @dbhost:1521/svc gives port 1521 and sid
		// svc, and any third part is then ignored because sid is already set.
		int pos = url.indexOf('@');
		if (pos != -1 && pos + 1 < url.length()) {
			String tail = url.substring(pos + 1);
			
			String[] parts = StringUtils.split(tail, true, ":");
			if (parts.length >= 1) {
				sections.put("server", parts[0]);
			}
			if (parts.length >= 2) {				
				int sep = parts[1].indexOf("/");
				if (sep == -1) {				
					sections.put("port", parts[1]);
				} else {
					String portName = parts[1].substring(0, sep);
					// A slash with nothing after it stores an empty sid.
					String dbName = (sep + 1 < parts[1].length()) ? parts[1].substring(sep + 1) : "";
					sections.put("port", portName);
					sections.put("sid", dbName);
				}
			}
			if (parts.length >= 3 && !sections.containsKey("sid")) {
				sections.put("sid", parts[2]);
			}
		}
		
		return sections;
	}
	
	private void dropTableIfExists(TableRef2 ref) throws Exception {
		String tableRef = buildQualifiedName(ref);
		// The PL/SQL block ignores only error -942, which Oracle raises when the table does not
		// exist, and re-raises every other failure; the name is escaped because it sits inside the
		// quoted EXECUTE IMMEDIATE string.
		String sql = StringUtils.format(
				"BEGIN\n" + 
				"  EXECUTE IMMEDIATE 'DROP TABLE {0}';\n" +
				"  EXCEPTION\n" +
				"  WHEN OTHERS THEN\n" +
				"  IF SQLCODE != -942 THEN\n" +
				"    RAISE;\n" +
				"  END IF;\n" +
				"END;", new String[] {escapeSqlLiteral(tableRef)});
		
		executeAndClose(new QueryStatement(new ParsedStatement(sql, null, StatementType.UNKNOWN), 1), new ColumnList2(), 0); 
	}
	
	private String toCreateTable(String sqCreateTable, String tableTemp) throws Exception {
		TokenStream ts = new TokenStream(sqCreateTable);
		// The DDL must begin with the CREATE and TABLE tokens, which the stream consumes in order.
		ts.expect("CREATE");
		ts.expect("TABLE");
		
		// skipOption moves past the next element using the dialect's formatter; the text from the
		// resulting position onwards is kept and prefixed with CREATE TABLE and the temp table's
		// name.
		ParserUtils.skipOption(ts, dialect.getFormatter());
		
		sqCreateTable = "CREATE TABLE " + tableTemp + " " + sqCreateTable.substring(ts.position());
		return sqCreateTable;
	}
	
	/**
	 * Builds one MERGE into A (the target) from B (the source). Key columns form the ON condition,
	 * the other columns form UPDATE SET, and every column goes into the INSERT list and values.
	 * Example: columns ID and NAME with key position 0 give ON (A.ID=B.ID) WHEN MATCHED THEN
	 * UPDATE SET A.NAME=B.NAME WHEN NOT MATCHED THEN INSERT (ID,NAME) VALUES (B.ID,B.NAME), with
	 * each name passed through quoteIdentifier.
	 */
	private String buildMergeStatement(String tableSqlA, String tableSqlB, List<String> columnSet, int[] pColSet) throws Exception {
		StringBuilder sbOn = new StringBuilder();
		StringBuilder sbSet = new StringBuilder();
		StringBuilder sbColumns = new StringBuilder();
		StringBuilder sbValues = new StringBuilder();

		for (int k = 0; k < columnSet.size(); k++) {
			String column = columnSet.get(k);
			
			if (sbColumns.length() > 0) {
				sbColumns.append(",");
			}
			sbColumns.append(quoteIdentifier(column));

			boolean isInPk = false;
			// Scans the key positions linearly for each column and stops at the first hit.
			for (int i = 0; i < pColSet.length; i++) {
				if (pColSet[i] == k) {
					if (sbOn.length() > 0) {
						sbOn.append(" AND ");
					}
					sbOn.append("A.").append(quoteIdentifier(column)).append("=").append("B.").append(quoteIdentifier(column));
					isInPk = true;
					break;
				}
			}

			if (!isInPk) {
				if (sbSet.length() > 0) {
					sbSet.append(",");
				}
				sbSet.append("A.").append(quoteIdentifier(column)).append("=").append("B.").append(quoteIdentifier(column));
			}

			if (sbValues.length() > 0) {
				sbValues.append(",");
			}
			sbValues.append("B.").append(quoteIdentifier(column));
		}

		// The UPDATE clause is left out when every column is a key, since nothing would remain to
		// set; the APPEND hint follows MERGE directly.
		return "MERGE /*+ APPEND */ INTO " + tableSqlA + " A USING " + tableSqlB + " B ON (" + sbOn.toString() + ")" + (sbSet.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + sbSet.toString() : "")
				+ " WHEN NOT MATCHED THEN INSERT (" + sbColumns.toString() + ") VALUES (" + sbValues.toString() + ")";
	}
	

	private String buildSelectSql(ParsedStatement pstatement, IdentifierQuoter quoter, DialectSupport dialect) throws Exception {
		Clause sqlClause = pstatement.getSelect();
		
		ExpressionFormatter sqlDialect = ExpressionFormatter.create(dialect);
		sqlDialect.setIdentifierRules(quoter);
		
		// Make sure that we have a select clause to process.
		if (sqlClause != null) {
			// Paging wraps the formatted query, numbers its rows with rownum aliased as
			// row_number, and filters in the outer query.
			String COUNT_TEMPLATE = "SELECT * FROM ( SELECT sql.*, rownum row_number FROM ({0}) sql ) WHERE row_number {1}";
			
			// Add limit/offset clause.
			if (sqlClause.getLimit() > 0 && sqlClause.getOffset() > 0) {
				String sign = "> " + sqlClause.getOffset() + " and row_number <= " + (sqlClause.getLimit() + sqlClause.getOffset());
				return StringUtils.format(COUNT_TEMPLATE, new String[] {sqlDialect.format(pstatement.getStatement()), sign});
			} else if (sqlClause.getLimit() > 0 || sqlClause.getOffset() > 0) {
				if (sqlClause.getOffset() > 0) {
					String sign = "> " + sqlClause.getOffset();
					return StringUtils.format(COUNT_TEMPLATE, new String[] {sqlDialect.format(pstatement.getStatement()), sign});
				}
				if (sqlClause.getLimit() > 0 ) {
					String sign ="<= " + sqlClause.getLimit();
					COUNT_TEMPLATE = StringUtils.format(COUNT_TEMPLATE, new String[] {sqlDialect.format(pstatement.getStatement()), sign});
				}
				return COUNT_TEMPLATE;
			}
		}
		
		// With no select clause, or with neither limit nor offset positive, the query is returned
		// unwrapped.
		return sqlDialect.format(pstatement.getStatement());
	}
	
	// Doubles single quotes so the value can be placed inside an SQL string literal.
	private static String escapeSqlLiteral(String value) {
		// Null passes through; O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * db appears only in the log line. The filter binds :OWNER and :SYNONYM_NAME for whichever of
	 * schema and name is non-empty, and with neither set, every synonym visible in ALL_SYNONYMS is
	 * read.
	 */
	private TableMetadata[] getSynonyms2(String db, String schema, String tableName) throws Exception {
		ensureConnected();

		schema = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(schema) : schema;		

		if (!StringUtils.isEmpty(tableName)) {
			tableName = truncateName(tableName, maxIdentifierLength);
			tableName = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(tableName) : tableName;
		}
		
		log(StringUtils.format("Invoking getSynonyms({0}, {1})", new String[] {db, schema}), 5);
		
		ColumnList2 queryParameters = new ColumnList2();
		StringBuilder sbSynonym = new StringBuilder();		
		sbSynonym.append("SELECT * FROM ALL_SYNONYMS");
		
		if (!StringUtils.isEmpty(tableName) && !StringUtils.isEmpty(schema)) {
			sbSynonym.append(" WHERE OWNER = :OWNER AND SYNONYM_NAME = :SYNONYM_NAME");
			queryParameters.add(new Param("OWNER", schema));
			queryParameters.add(new Param("SYNONYM_NAME", tableName));
		} else if (!StringUtils.isEmpty(schema)) {
			sbSynonym.append(" WHERE OWNER = :OWNER");
			queryParameters.add(new Param("OWNER", schema));
		} else if (!StringUtils.isEmpty(tableName)) {
			sbSynonym.append(" WHERE SYNONYM_NAME = :SYNONYM_NAME");
			queryParameters.add(new Param("SYNONYM_NAME", tableName));
		}
		
		ResultSetReader resultSet = executeQuery(sbSynonym.toString(), queryParameters);
		
		ArrayList outputList = new ArrayList();
		try {
			while (resultSet.advance()) {
				String synonymName = resultSet.getString("SYNONYM_NAME");
				String owner = resultSet.getString("OWNER");
				
				String tableNameSynonym = resultSet.getString("TABLE_NAME");
				String ownerSynonym = resultSet.getString("TABLE_OWNER");
				
				// Skip synonyms that have no table owner.
				if (ownerSynonym == null) {				
					continue;
				}
				
				// Stores the target table name and then the target owner, each after its key.
				List attributes = new ArrayList(4);
				
				attributes.add(SYNONYM_TABLE_NAME_KEY);
				attributes.add(tableNameSynonym);
				
				attributes.add(SYNONYM_TABLE_SCHEMA_KEY);
				attributes.add(ownerSynonym);
				// Each synonym is reported as a TABLE with the synonym's owner and name and the
				// fixed catalog name, so it lists like an ordinary table.
				TableMetadata reference = new TableMetadata(readTableCatalog(resultSet), owner, synonymName, "TABLE", null, null, false, attributes);
				outputList.add(reference);
			}
		} finally {
			// Closes the reader in finally, so a failing row read does not leave it open.
			resultSet.close();
		}
		
		return (TableMetadata[])outputList.toArray(new TableMetadata[outputList.size()]);		
	}
	
    private ColumnInfo2[] getSynonymColumns(String db, String schema, String tableName) throws Exception {
    	ensureConnected();
    	
		db = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(db) : db;
		schema = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(schema) : schema;		
		tableName = truncateName(tableName, maxIdentifierLength);
		tableName = identifierRules.isStoreUppercase() ? StringUtils.normalizeCase(tableName) : tableName;
		
		ColumnInfo2[] synonymColumns = null;
		
		TableMetadata synonym = null;
		// Only the first matching synonym is used; with an empty name no lookup happens and an
		// empty array is returned.
		if (!StringUtils.isEmpty(tableName)) {
			TableMetadata[] synonyms = getSynonyms2(db, schema, tableName);
			
			if (synonyms != null && synonyms.length > 0) {
				synonym = synonyms[0];
			}
		}
		
		if (synonym != null) {
			String synTableName = synonym.getProperty(SYNONYM_TABLE_NAME_KEY);
			String synSchemaName = synonym.getProperty(SYNONYM_TABLE_SCHEMA_KEY);
			
			// Calls getColumns on the synonym's target; if the target itself has no columns,
			// getColumns in turn tries a synonym of that name.
			synonymColumns = getColumns(null, synSchemaName, synTableName);
		}
		
		ArrayList outputList = new ArrayList();
		if (synonymColumns != null && synonymColumns.length > 0) {
			for (int i = 0; i < synonymColumns.length; i++) {
				ColumnInfo2 columnInfo = synonymColumns[i];
				
				// Each copy keeps the target's column data but carries the synonym's name as both
				// table name and owner name, and passes 0 after the data type as readColumn does.
				outputList.add(ColumnInfo2.copyWith(columnInfo, 
						columnInfo.getCatalog(), columnInfo.getSchema(), tableName, tableName,
						columnInfo.getTypeName(), columnInfo.getColumnName(), columnInfo.getOrdinalPosition(), 
						columnInfo.getDataType(), 0, columnInfo.getColumnSize(), 
						columnInfo.getBufferLength(), columnInfo.getDecimalDigits(), columnInfo.getNumPrecRadix(), 
						columnInfo.getNullable(), columnInfo.getRemarks(), columnInfo.getColumnDefault(), 
						columnInfo.getSqlDataType(), columnInfo.isPrimaryKey(), columnInfo.getAutoIncrement(), 
						columnInfo.getCharOctetLength(), columnInfo.getIsNullable()));
			}
		}
		
		return (ColumnInfo2[])outputList.toArray(new ColumnInfo2[outputList.size()]);		
    }
	
	/**
	 * VARCHAR columns already wider than 255 report 0 without the base comparison; all other
	 * columns use the base rule. The base constructor receives 1.
	 */
	private class OracleColumnSizeMatcher extends CacheTableSynchronizer {
		public OracleColumnSizeMatcher(AbstractDbAccess access, LogWriter log) {
			super(access, log, 1);
		}
		
		@Override
		protected int compareSize(ColumnInfo2 srcColumn, ColumnInfo2 currentColumn, int srcColumnSize) {
			if (currentColumn.getDataType() == Types.VARCHAR && currentColumn.getColumnSize() > 255) {
				return 0;
			}
			
			return super.compareSize(srcColumn, currentColumn, srcColumnSize);
		}
	}
	
	/**
	 * The Oracle query rewriter implementation.
	 */
	private class OracleQueryRewriter extends ExpressionRule {
		/**
		 * The identifier limit is captured at creation, so a later change to maxIdentifierLength
		 * does not reach an existing rewriter.
		 */
		private int maxLength = -1;
		
		public OracleQueryRewriter(AbstractDbAccess access, int maxLength, boolean catalogSpecific, boolean schemaSpecific) {
			super(access, catalogSpecific, schemaSpecific);
			
			this.maxLength = maxLength;
		}
		
		@Override
		protected Column rewriteStatement(Column column) throws Exception {
			// Column references with a table are re-created only when truncation returned a
			// different reference object; identity, not equality, decides.
			if (column instanceof ColumnRef && column.getTable() != null) {
				TableRef2 normTable = AbstractDbAccess.truncateTableName(column.getTable(), maxLength);
				if (normTable != column.getTable()) {
					// Rebuilt references keep their alias when there is one; SqlFunction columns
					// are rebuilt from the table reference alone.
					if (column instanceof SqlFunction) {
						column = new SqlFunction(normTable);
					} else if (column.hasAlias()) {
						column = new ColumnRef(normTable, column.getName(), column.getAlias(), column.getValue());
					} else {
						column = new ColumnRef(normTable, column.getName(), column.getValue());
					}
				}
			} else if (column instanceof ColumnSpec2) {
				ColumnSpec2 func = (ColumnSpec2)column;
				// INDEXOF(a, b) becomes INSTR(a, b) - 1 wrapped in a SqlParameter, with all four
				// arguments carried over.
				if (StringUtils.equalsIgnoreCase(func.getName(), "INDEXOF")) {
					ColumnSpec2 testInstr = new ColumnSpec2("INSTR", func.getArg1(), func.getArg2(), func.getArg3(), func.getArg4());
					return new SqlParameter(new BinaryExpression(testInstr, OperatorType.MINUS, new LiteralValue(DataType.NUMBER, "1")));
				}
			}
			
			return super.rewriteStatement(column);
		}
		
		@Override
		protected TableRef2 visitTable(TableRef2 reference) throws Exception {
			// Truncates the reference to maxLength before the base visit, so table names in FROM
			// clauses follow the same limit as those on column references.
			TableRef2 normTable = AbstractDbAccess.truncateTableName(reference, maxLength);
			if (normTable != reference) {
				return super.visitTable(normTable);
			}
			
			return super.visitTable(reference);
		}
		
		@Override
		protected AbstractSignatureNode rewriteNode(AbstractSignatureNode node) throws Exception {
			// The same INDEXOF to INSTR minus one rewrite as in rewriteStatement, returned as a
			// bare binary expression for nodes that are not columns.
			if (node instanceof ColumnSpec2) {
				ColumnSpec2 func = (ColumnSpec2)node;
				if (StringUtils.equalsIgnoreCase(func.getName(), "INDEXOF")) {
					ColumnSpec2 testInstr = new ColumnSpec2("INSTR", func.getArg1(), func.getArg2(), func.getArg3(), func.getArg4());
					return new BinaryExpression(testInstr, OperatorType.MINUS, new LiteralValue(DataType.NUMBER, "1"));
				}
			}
			
			return super.rewriteNode(node);
		}
	}	

	/**
	 * Checks a URL or driver description case-insensitively for the phrase oracle database or any
	 * of the driver class names; null or empty input gives false.
	 */
	public static boolean isOracleDriverUrl(String url) {
		if (!StringUtils.isEmpty(url)) {
			if (StringUtils.containsIgnoreCase(url, "oracle database") 
					|| StringUtils.containsIgnoreCase(url, ORACLE_DRIVER_CLASS) 
					|| StringUtils.containsIgnoreCase(url, ORACLE_DRIVER_CLASS_2) 
					|| StringUtils.containsIgnoreCase(url, ORACLE_DRIVER_INTERNAL_CLASS) 
					|| StringUtils.equalsIgnoreCase(url, ORACLE_DRIVER_CLASS_3)) {
				return true;
			}
		}
		
		return false;
	}
	
	// Decodes Oracle's internal NUMBER format into { isPositive, scale, digits }.
	public static Object[] parseOracleNumber(byte[] value, int offset, int length) throws Exception {
		// Three fixed encodings are recognised before general decoding: a single zeroByte, a
		// single minValueByte, and the two-byte pair in maxValueBytes. The last two both return 38
		// nines.
		int[] maxValueBytes = new int[] { 255, 101 };
		int minValueByte = 0;
		int zeroByte = 128;
		int signMask = 128;
		int negativeTerminator = 102;
		int positiveExponentBase = 193;
		int negativeExponentBase = 62;
		int positiveDigitOffset = 1;
		int negativeDigitBase = 101;
		String maxDigits = "99999999999999999999999999999999999999";

		int signIndex = 0;
		int scaleIndex = 1;
		int digitsIndex = 2;

		Object[] output = new Object[3];

		// Rejects a null array, an array shorter than length, a non-positive length, and a length
		// of 22 or more.
		if (value == null || value.length < length || length <= 0 || length >= 22) {
			throw new Exception("Invalid Oracle Decimal internal format was found.");
		}

		// The high bit of the first byte gives the sign.
		boolean isPositive = (value[offset] & 0xff & signMask) > 0;

		if (length == 1 && (value[offset] & 0xff) == zeroByte) {
			output[signIndex] = isPositive;
			output[scaleIndex] = 0;
			output[digitsIndex] = "0";
			return output;

		} else if (length == 1 && (value[offset] & 0xff) == minValueByte) {
			output[signIndex] = isPositive;
			output[scaleIndex] = 0;
			output[digitsIndex] = maxDigits;
			return output;
		} else if (length == 2 && (value[offset] & 0xff) == maxValueBytes[0] && (value[offset + 1] & 0xff) == maxValueBytes[1]) {
			output[signIndex] = isPositive;
			output[scaleIndex] = 0;
			output[digitsIndex] = maxDigits;
			return output;
		}

		// The exponent comes from the first byte: the byte minus 193 when positive, or 62 minus
		// the byte when negative; a trailing 102 byte on a negative number is dropped before the
		// digits are read.
		int currentExponent = isPositive ? (value[offset] & 0xff) - positiveExponentBase : negativeExponentBase - (value[offset] & 0xff);
		int end = offset + length;
		if (!isPositive && (value[end - 1] & 0xff) == negativeTerminator) {
			end--;
		}

		StringBuilder digitValue = new StringBuilder();

		// Each remaining byte becomes a two-digit pair: the byte minus 1 when positive, or 101
		// minus the byte when negative, and a leading zero on the first pair is dropped. Example:
		// positive bytes 194, 13, 35 give exponent 1 and pairs 12 and 34, so the digits are 1234.
		for (int pos = offset + 1; pos < end; pos++) {
			int digitPair;
			if (isPositive) {
				digitPair = (value[pos] & 0xff) - positiveDigitOffset;
			} else {
				digitPair = negativeDigitBase - (value[pos] & 0xff);
			}

			String pairText = String.format("%02d", Integer.valueOf(digitPair));

			if (pos == offset + 1 && pairText.indexOf('0') == 0) {
				pairText = pairText.substring(1);
			}

			digitValue.append(pairText);
		}

		// In the example above, digitBytes is 2 and the exponent plus one is 2, so scale is 0.
		int digitBytes = end - offset - 1;
		int scale;

		// Scale moves by two per byte pair: a negative exponent, or more pairs than the exponent
		// plus one, gives a negative scale, and fewer pairs give a positive one. Example: positive
		// bytes 193, 2, 51 give exponent 0, digits 150 and scale -2.
		if (currentExponent < 0) {
			scale = -((digitBytes + -(currentExponent + 1)) * 2);
		} else if (digitBytes - (currentExponent + 1) > 0) {
			scale = -((digitBytes - (currentExponent + 1)) * 2);
		} else if (digitBytes - (currentExponent + 1) < 0) {
			scale = -(digitBytes - (currentExponent + 1)) * 2;
		} else {
			scale = 0;
		}

		output[signIndex] = isPositive;
		output[scaleIndex] = scale;
		output[digitsIndex] = digitValue.toString();
		return output;
	}
}
