package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The reader at the end of the provider's chain (see {@link CosmosDbRegistry#buildPipeline}): what no
 * schema script describes, it asks of the provider's system scripts. The schemas come from sys_schemas,
 * the tables from sys_tables, their columns from sys_tablecolumns, and a table without a script of its
 * own is read and written through sys_data, whose operations take the table from the statement.
 */
public class SystemScriptReader extends ScriptedSchemaMetadata {

	private static final String DATA_SCRIPT = "sys_data";
	private static final String CALL_SCRIPT = "sys_call.rsd";

	/** The columns of the system scripts' rows that the metadata objects hold as fields, not attributes. */
	private static final String[] TABLE_FIELDS = {"TableName", "CatalogName", "SchemaName", "BaseCatalogName", "BaseSchemaName", "TableType", "Description"};
	private static final String[] PROCEDURE_FIELDS = {"ProcedureName", "ParameterName", "BaseCatalogName", "BaseSchemaName", "Description"};
	private static final String[] COLUMN_FIELDS = {"ColumnName", "TableName", "CatalogName", "SchemaName", "BaseCatalogName", "BaseSchemaName", "DataTypeName", "IsKey", "IsReadOnly", "Description"};

	/** Whether sys_connect ran for the connection. */
	private boolean connected;

	public SystemScriptReader(DbConnection connection) {
		super(connection, null);
	}

	/** Opens: the required connection properties must be set. The account is first reached by a query or by testConnection. */
	@Override
	public void open() throws Exception {
		if (connected) {
			return;
		}
		ConnectionPropertyList properties = CosmosDbDriverInfo.getConnectionProperties();
		for (int i = 0; i < properties.size(); i++) {
			String name = properties.getPropertyName(i);
			if (StringUtils.toBoolean(properties.getRequired(i), false) && StringUtils.isNullOrEmpty(properties.getDefault(i)) && StringUtils.isNullOrEmpty(settings.getProperty(name))) {
				throw new SqlException("ConnectionException", ExceptionFactory.formatMessage(ErrorMessages.CONNECTION_PROPERTY_REQUIRED, new Object[] {name}));
			}
		}
		connected = true;
	}

	/**
	 * The connection test (ConnectOnOpen, Test Connection): the account's databases are listed through sys_schemas
	 * (the request that sys_connect's operation makes; sys_connect itself has no method to run as a table).
	 */
	@Override
	public void testConnection() throws Exception {
		open();
		query("SELECT * FROM sys_schemas");
	}

	@Override
	public boolean isOpen() throws Exception {
		return connected;
	}

	@Override
	public CatalogMetadata[] getCatalogs() throws Exception {
		return new CatalogMetadata[] {new CatalogMetadata(settings.getCatalog(), null)};
	}

	@Override
	public SchemaMetadata[] getSchemas(String catalog) throws Exception {
		List<SchemaMetadata> schemas = new ArrayList<SchemaMetadata>();
		for (Map<String, Object> row : query("SELECT * FROM sys_schemas")) {
			schemas.add(new SchemaMetadata(text(row, "CatalogName", settings.getCatalog()), text(row, "SchemaName", null), attributes(row, TABLE_FIELDS)));
		}
		return schemas.toArray(new SchemaMetadata[schemas.size()]);
	}

	/** The collections of the databases as tables; without a schema asked for, those of the database the Schema property names (all when it names none). */
	@Override
	public TableMetadata[] getTables(String catalog, String schema, String tableName, String[] types) throws Exception {
		List<TableMetadata> tables = new ArrayList<TableMetadata>();
		if (StringUtils.isNullOrEmpty(schema)) {
			schema = settings.getProperty("Schema");
		}
		for (SchemaMetadata s : getSchemas(catalog)) {
			if (!StringUtils.isNullOrEmpty(schema) && !StringUtils.equalsIgnoreCase(schema, s.getSchema())) {
				continue;
			}
			for (Map<String, Object> row : query("SELECT * FROM sys_tables WHERE SchemaName = " + literal(s.getSchema()))) {
				String name = text(row, "TableName", null);
				String type = text(row, "TableType", "TABLE");
				if ((tableName != null && !StringUtils.equalsIgnoreCase(tableName, name)) || (types != null && !StringUtils.contains(types, type))) {
					continue;
				}
				tables.add(new TableMetadata(text(row, "BaseCatalogName", s.getCatalog()), text(row, "BaseSchemaName", s.getSchema()), name, type,
						text(row, "Description", null), null, false, attributes(row, TABLE_FIELDS)));
			}
		}
		return tables.toArray(new TableMetadata[tables.size()]);
	}

	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String tableName) throws Exception {
		List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
		if (StringUtils.isNullOrEmpty(tableName)) {
			// without a table, the columns of all the tables
			for (TableMetadata t : getTables(catalog, schema, null, null)) {
				columns.addAll(java.util.Arrays.asList(getColumns(t.getCatalog(), t.getSchema(), t.getTableName())));
			}
			return columns.toArray(new ColumnInfo2[columns.size()]);
		}
		if (isSystemTable(tableName)) {
			return new ColumnInfo2[0];
		}
		String sql = "SELECT * FROM sys_tablecolumns WHERE TableName = " + literal(tableName);
		if (!StringUtils.isNullOrEmpty(schema)) {
			sql += " AND SchemaName = " + literal(schema);
		}
		DataTypeDefaults defaults = settings.getTypeDefaults();
		for (Map<String, Object> row : query(sql)) {
			String typeName = SqlTypes.normalizeTypeName(text(row, "DataTypeName", "string"));
			int sqlType = SqlTypes.toJdbcType(typeName == null ? "string" : typeName);
			TypeDescriptor type = defaults.getDescriptor(sqlType, null, null, null);
			boolean key = StringUtils.toBoolean(text(row, "IsKey", null), false);
			if (key) {
				// the name of the table's key, as sys_primarykeys gives it
				row.put("PrimaryKeyName", "PK_" + tableName);
			}
			columns.add(new ColumnInfo2(columns.size(), text(row, "BaseCatalogName", catalog), text(row, "BaseSchemaName", schema), tableName,
					text(row, "ColumnName", null), sqlType, 0, type.columnSize, type.precision, type.scale, false, true, false, !key,
					StringUtils.toBoolean(text(row, "IsReadOnly", null), false), key, false, text(row, "Description", null), null,
					attributes(row, COLUMN_FIELDS)));
		}
		return columns.toArray(new ColumnInfo2[columns.size()]);
	}

	@Override
	public ProcedureMetadata[] getProcedures(String catalog, String schema, String procedureName) throws Exception {
		List<ProcedureMetadata> procedures = new ArrayList<ProcedureMetadata>();
		for (Map<String, Object> row : query("SELECT * FROM sys_sps")) {
			String name = text(row, "ProcedureName", null);
			if ((procedureName != null && !StringUtils.equalsIgnoreCase(procedureName, name))
					|| (!StringUtils.isNullOrEmpty(schema) && !StringUtils.equalsIgnoreCase(schema, text(row, "BaseSchemaName", schema)))) {
				continue;
			}
			// the body of the procedure is its definition, where its parameters are read from
			List<String> attributes = attributes(row, PROCEDURE_FIELDS);
			attributes.add("Definition");
			attributes.add(text(row, "Description", ""));
			procedures.add(new ProcedureMetadata(text(row, "BaseCatalogName", catalog), text(row, "BaseSchemaName", schema), name,
					"PROCEDURE", text(row, "Description", null), attributes));
		}
		return procedures.toArray(new ProcedureMetadata[procedures.size()]);
	}

	@Override
	public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedureName) throws Exception {
		List<ProcedureParameter> parameters = new ArrayList<ProcedureParameter>();
		for (Map<String, Object> row : query("SELECT * FROM sys_spparams WHERE ProcedureName = " + literal(procedureName))) {
			String name = text(row, "ParameterName", null);
			parameters.add(new ProcedureParameter(parameters.size() + 1, name, text(row, "BaseCatalogName", catalog), text(row, "BaseSchemaName", schema),
					procedureName, name, 1, java.sql.Types.VARCHAR, 2000, 0, 0, true, "partitionkey".equalsIgnoreCase(name), "VARCHAR", null,
					attributes(row, PROCEDURE_FIELDS)));
		}
		return parameters.toArray(new ProcedureParameter[parameters.size()]);
	}

	/** A procedure that no script of its own (.rsb) runs is called through sys_call. */
	@Override
	public ResultSetWrapper executeQuery(QueryRequest request, ColumnList2 columns, int flags) throws Exception {
		QueryStatement statement = request.getStatement();
		ParsedStatement parsed = statement.getParsedStatement();
		if (parsed.isProcedureCall() && getSchemaLocator().locateObject(getTableName(parsed, 4) + ".rsb") == null) {
			return executeStatement(request, statement, columns, flags, CALL_SCRIPT, getParameterValues(statement, columns));
		}
		return super.executeQuery(request, columns, flags);
	}

	/** A table that no script of its own describes is served by sys_data. */
	@Override
	protected String getSourceName(TableReference reference) {
		String name = reference == null ? null : reference.getName();
		if (StringUtils.isNullOrEmpty(name) || isSystemTable(name)) {
			return null;
		}
		try {
			return getSchemaLocator().locateObject(name + ".rsd") == null ? DATA_SCRIPT : null;
		} catch (SqlException e) {
			return DATA_SCRIPT;
		}
	}

	private static boolean isSystemTable(String name) {
		return StringUtils.startsWith(name, "sys_", true);
	}

	/** Runs a query on a system script of the provider and reads its rows. */
	private List<Map<String, Object>> query(String sql) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		QueryStatement statement = new QueryStatement(ParsedStatement.parse(sql), 1);
		ResultSetWrapper reader = executeQuery(new DefaultQueryRequest(settings, statement), new ColumnList2(), ExecutionFlags.INTERNAL);
		if (reader == null) {
			return rows;
		}
		try {
			ColumnInfo2[] columns = reader.getColumns();
			while (reader.next()) {
				Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i].getName(), reader.getObject(i));
				}
				rows.add(row);
			}
		} finally {
			reader.close();
		}
		return rows;
	}

	private static String literal(String value) {
		return "'" + StringUtils.replace(value == null ? "" : value, "'", "''") + "'";
	}

	private static String text(Map<String, Object> row, String name, String fallback) {
		Object value = row.get(name);
		return value == null || "".equals(value.toString()) ? fallback : value.toString();
	}

	/** The other columns of a row, as the name/value pairs of a metadata object's attributes. */
	private static List<String> attributes(Map<String, Object> row, String[] fields) {
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (!StringUtils.contains(fields, e.getKey()) && e.getValue() != null) {
				pairs.add(e.getKey());
				pairs.add(e.getValue().toString());
			}
		}
		return pairs;
	}
}
