package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Answers the metadata of the system tables (sys_tables, sys_tablecolumns...) of a connection: their
 * columns are fixed by the engine. Everything else goes to the connection's executor.
 * It is also the data source of the engine when it evaluates a query on a system table (its
 * {@link Evaluator}: the source evaluates nothing; a read of the table gives all its rows).
 */
public class SystemTableExecutor extends BaseMetadataContext implements Evaluator {
	private static final Hashtable<String, ColumnInfo2[]> SYSTEM_TABLES = new Hashtable<String, ColumnInfo2[]>();

	static {
		define("sys_catalogs", "CatalogName");
		define("sys_tables", "CatalogName", "SchemaName", "TableName", "TableType", "Description", "IsUpdateable:b");
		define("sys_tablecolumns", "CatalogName", "SchemaName", "TableName", "ColumnName", "DataTypeName", "DataType:i", "Length:i", "DisplaySize:i", "NumericPrecision:i", "NumericScale:i", "IsNullable:b", "Description", "Ordinal:i", "IsAutoIncrement", "IsGeneratedColumn", "IsHidden:b", "IsArray:b", "IsReadOnly:b", "IsKey:b");
		define("sys_procedures", "CatalogName", "SchemaName", "ProcedureName", "Description", "ProcedureType");
		define("sys_foreignkeys", "CatalogName", "SchemaName", "TableName", "ColumnName", "PrimaryKeyName", "ForeignKeyName", "ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName", "ForeignKeyType");
		define("sys_primarykeys", "CatalogName", "SchemaName", "TableName", "ColumnName", "KeySeq:i", "KeyName");
		define("sys_connection_props", "Name", "ShortDescription", "Type", "Default", "Values", "Value", "Required:b", "Category", "IsSessionProperty:b", "Sensitivity", "PropertyName", "Ordinal:i", "CatOrdinal:i", "Hierarchy", "Visible:b");
		define("sys_sqlinfo", "NAME", "VALUE");
		define("sys_identity", "Id");
		define("sys_information", "Product", "Version", "Datasource", "NodeId", "HelpURL", "License", "Location", "Environment", "DataSyncVersion", "DataSyncCategory");
		define("sys_tabletypes", "Name", "Type");
		define("sys_datatypes", "TYPE_NAME", "DATA_TYPE:i", "PRECISION:i", "LITERAL_PREFIX", "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE:s", "CASE_SENSITIVE:b", "SEARCHABLE:s", "UNSIGNED_ATTRIBUTE:b", "FIXED_PREC_SCALE:b", "AUTO_INCREMENT:b", "LOCAL_TYPE_NAME", "MINIMUM_SCALE:s", "MAXIMUM_SCALE:s", "SQL_DATA_TYPE:i", "SQL_DATETIME_SUB:i", "NUM_PREC_RADIX:i");
	}

	/** The types that the driver gives to the columns it samples (TypeDetectingProcessor). */
	private static final String[] COLUMN_TYPES = {"string", "integer", "long", "double", "decimal", "boolean", "date", "datetime", "time"};

	/** The system table of the first commit that defines the columns and rows of a table, or null. */
	private static SystemTable systemTable(String table) throws Exception {
		switch (table.toLowerCase()) {
		case "sys_schemas":
			return new SysSchemasTable();
		case "sys_procedureparameters":
			return new ProcedureParametersTable();
		case "sys_keycolumns":
			return new KeyColumnsTable();
		case "sys_indexes":
			return new SysIndexesTable();
		default:
			return null;
		}
	}

	/** Defines the columns of a system table: names, with ":i" (integer), ":s" (short) or ":b" (boolean). */
	private static void define(String table, String... columns) {
		ColumnInfo2[] infos = new ColumnInfo2[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String name = columns[i];
			int type = Types.VARCHAR;
			int size = 2000;
			int colon = name.indexOf(':');
			if (colon > 0) {
				char kind = name.charAt(colon + 1);
				name = name.substring(0, colon);
				if (kind == 'i') {
					type = Types.INTEGER;
					size = 4;
				} else if (kind == 's') {
					type = Types.SMALLINT;
					size = 2;
				} else if (kind == 'b') {
					type = Types.BOOLEAN;
					size = 1;
				}
			}
			infos[i] = new ColumnInfo2(i, table, table, name, name, type, size);
		}
		SYSTEM_TABLES.put(table.toLowerCase(), infos);
	}

	public SystemTableExecutor(Connection2 connection) {
		super(connection, connection.getExecutor());
	}

	/** True when the engine knows the columns of the system table. */
	public static boolean isKnown(String table) throws Exception {
		return table != null && (SYSTEM_TABLES.containsKey(table.toLowerCase()) || systemTable(table) != null);
	}

	/** The columns of a system table (all of them when no table is given). */
	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
		if (table == null) {
			List<ColumnInfo2> all = new ArrayList<ColumnInfo2>();
			for (ColumnInfo2[] columns : SYSTEM_TABLES.values()) {
				for (ColumnInfo2 column : columns) {
					all.add(column);
				}
			}
			for (String name : new String[] {"sys_schemas", "sys_procedureparameters", "sys_keycolumns", "sys_indexes"}) {
				all.addAll(Arrays.asList(systemTable(name).getColumns()));
			}
			return all.toArray(new ColumnInfo2[all.size()]);
		}
		SystemTable system = systemTable(table);
		ColumnInfo2[] columns = system != null ? system.getColumns() : SYSTEM_TABLES.get(table.toLowerCase());
		if (columns != null) {
			return columns.clone();
		}
		return super.getColumns(catalog, schema, table);
	}

	/** The system tables whose rows the engine builds from the connection's metadata. */
	private static final String[] ANSWERED = {"sys_catalogs", "sys_schemas", "sys_tables", "sys_tablecolumns", "sys_primarykeys", "sys_procedures", "sys_procedureparameters", "sys_tabletypes", "sys_keycolumns", "sys_indexes", "sys_foreignkeys", "sys_datatypes"};

	/** True when the statement selects from one of the system tables that the engine answers itself. */
	public static boolean answers(ParsedStatement parsed) {
		JoinVisitable source = parsed == null || parsed.getSelect() == null ? null : parsed.getTableSource();
		return source != null && parsed.getSelect().getJoins().isEmpty() && StringUtils.contains(ANSWERED, source.getName().toLowerCase());
	}

	/**
	 * True when the query has only columns (with aliases, or *) and a WHERE condition of AND, OR, NOT,
	 * =, <>, LIKE, IN and IS NULL on a column and values: what {@link #query} evaluates itself.
	 */
	public static boolean isPlain(ParsedStatement parsed) {
		QueryBuilder select = parsed.getSelect();
		if (select.isDistinct() || select.getTop() > 0 || select.getLimitNode() != null || select.getOffsetNode() != null
				|| !select.getGroupBy().isEmpty() || select.getHaving() != null || !select.getOrderBy().isEmpty()) {
			return false;
		}
		for (Column item : parsed.getColumns()) {
			if (item.getClass() != ColumnRef.class && !"*".equals(item.getName())) {
				return false;
			}
		}
		return parsed.getWhere() == null || isPlain(parsed.getWhere());
	}

	private static boolean isPlain(AbstractSignatureNode condition) {
		if (condition instanceof LogicalExpr) {
			return isPlain(((LogicalExpr) condition).getLeft()) && isPlain(((LogicalExpr) condition).getRight());
		}
		if (condition instanceof NegatedBooleanExpression) {
			return isPlain(((NegatedBooleanExpression) condition).getInner());
		}
		if (!(condition instanceof BinaryPredicate) || ((BinaryPredicate) condition).getLeft().getClass() != ColumnRef.class) {
			return false;
		}
		BinaryPredicate p = (BinaryPredicate) condition;
		switch (p.getOperator()) {
		case IS:
		case IS_NOT:
			return true;
		case IN:
		case NOT_IN:
			if (!(p.getRight() instanceof ArrayLiteral)) {
				return false;
			}
			for (AbstractSignatureNode v : ((ArrayLiteral) p.getRight()).getValues()) {
				if (!(v instanceof LiteralValue)) {
					return false;
				}
			}
			return true;
		case LIKE:
		case EQUAL:
		case NOT_EQUAL:
			return p.getRight() instanceof LiteralValue;
		default:
			return false;
		}
	}

	/**
	 * Runs a query on a system table that is not plain ({@link #isPlain}): the engine evaluates it
	 * (WHERE, GROUP BY, aggregates, ORDER BY, DISTINCT, TOP...) over the rows of the system table.
	 */
	public ResultSetWrapper evaluateInEngine(ParsedStatement parsed, ColumnList2 parameters, int fetchSize) throws Exception {
		QueryStatement statement = new QueryStatement(parsed, parameters, null, null);
		return new ExecutionModel(getConnection(), this).executeQuery(new DefaultQueryRequest(getConnection(), statement), parameters, fetchSize);
	}

	/** The source evaluates nothing of a query on a system table: the engine does. */
	@Override
	public ClauseVisitor evaluate(QueryStatement statement) throws Exception {
		AnalysisResult result = new AnalysisResult(ClauseStatus.None);
		result.setStatement(statement);
		return result;
	}

	/** A read of a system table by the engine: all its rows and columns. */
	@Override
	public ResultSetWrapper executeQuery(QueryRequest request, ColumnList2 parameters, int fetchSize) throws Exception {
		ParsedStatement parsed = request.getStatement().getParsed();
		if (answers(parsed)) {
			return query(ParsedStatement.parse("SELECT * FROM " + parsed.getTableSource().getName()), parameters);
		}
		return super.executeQuery(request, parameters, fetchSize);
	}

	/**
	 * Runs a query on a system table: its rows are built from the connection's metadata, then the WHERE
	 * condition (AND, OR, =, LIKE, IN, IS NULL) picks the rows and the select list (columns with aliases, or *) the values.
	 */
	public ResultSetWrapper query(ParsedStatement parsed, ColumnList2 parameters) throws Exception {
		Connection2 connection = (Connection2) getConnection();
		String table = parsed.getTableSource().getName().toLowerCase();
		SystemTable system = systemTable(table);
		ColumnInfo2[] columns = system != null ? system.getColumns() : SYSTEM_TABLES.get(table);
		List<Object[]> rows = new ArrayList<Object[]>();
		if (system != null) {
			// the rows of the first commit's table, by column name
			for (PropertyBag bag : system.fetch(this, parsed.getSelect(), parameters)) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					row[i] = bag.get(columns[i].getName());
				}
				rows.add(row);
			}
		} else if (table.equals("sys_catalogs")) {
			rows.add(new Object[] {connection.getCatalog()});
		} else if (table.equals("sys_tables")) {
			// the tables, then the views (schema files without writes, restricted by the Views property)
			List<TableMetadata> listed = new ArrayList<TableMetadata>(Arrays.asList(connection.listTables(null, null, null)));
			listed.addAll(Arrays.asList(connection.listViews(null, null, null)));
			for (TableMetadata t : listed) {
				rows.add(new Object[] {t.getCatalog(), t.getSchema(), t.getTableName(), t.getTableType(), t.getRemarks(), !"VIEW".equalsIgnoreCase(t.getTableType())});
			}
		} else if (table.equals("sys_tablecolumns") || table.equals("sys_primarykeys")) {
			List<TableMetadata> listed = new ArrayList<TableMetadata>(Arrays.asList(connection.listTables(null, null, null)));
			listed.addAll(Arrays.asList(connection.listViews(null, null, null)));
			for (TableMetadata t : listed) {
				int keySeq = 0;
				for (ColumnInfo2 c : connection.listColumns(t.getCatalog(), t.getSchema(), t.getTableName())) {
					if (table.equals("sys_primarykeys")) {
						if (c.isKey()) {
							rows.add(new Object[] {t.getCatalog(), t.getSchema(), t.getTableName(), c.getName(), ++keySeq, "PK_" + t.getTableName()});
						}
						continue;
					}
					rows.add(new Object[] {t.getCatalog(), t.getSchema(), t.getTableName(), c.getName(), c.getTypeName(), c.getSqlType(), c.getColumnSize(),
							c.getDisplaySize(), c.getPrecision(), c.getScale(), c.isNullable(), c.getDescription(), c.getOrdinal() + 1, String.valueOf(c.isAutoIncrement()),
							String.valueOf(c.isGenerated()), c.isHidden(), "true".equalsIgnoreCase(c.getProperty("IsArray")), c.isReadOnly(), c.isKey()});
				}
			}
		} else if (table.equals("sys_procedures")) {
			for (ProcedureMetadata procedure : connection.listProcedures(null, null, null)) {
				rows.add(new Object[] {procedure.getCatalog(), procedure.getSchema(), procedure.getName(), procedure.getDescription(), procedure.getProcedureType()});
			}
		} else if (table.equals("sys_foreignkeys")) {
			ForeignKeyInfo[] keys = connection.getForeignKeys(null, null, null, 1);
			for (int i = 0; keys != null && i < keys.length; i++) {
				ForeignKeyInfo k = keys[i];
				rows.add(new Object[] {k.getCatalog(), k.getSchema(), k.getTable(), k.getColumn(), k.getPrimaryKeyName(), k.getForeignKeyName(), k.getRefCatalog(), k.getRefSchema(), k.getRefTable(), k.getRefColumn(), null});
			}
		} else if (table.equals("sys_datatypes")) {
			for (String name : COLUMN_TYPES) {
				int type = SqlTypes.toJdbcType(name);
				TypeDescriptor size = connection.getTypeDefaults().getDescriptor(type, null, null, null);
				boolean quoted = type == Types.VARCHAR || type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
				boolean number = !quoted && type != Types.BOOLEAN;
				rows.add(new Object[] {SqlTypes.nameOf(type), type, size.precision > 0 ? size.precision : size.columnSize, quoted ? "'" : null, quoted ? "'" : null, null, java.sql.DatabaseMetaData.typeNullable,
						type == Types.VARCHAR, java.sql.DatabaseMetaData.typeSearchable, false, false, false, name, 0, size.scale, null, null, number ? 10 : null});
			}
		} else {
			rows.add(new Object[] {"TABLE", "TABLE"});
			rows.add(new Object[] {"VIEW", "VIEW"});
			rows.add(new Object[] {"SYSTEM TABLE", "SYSTEM TABLE"});
		}
		List<Integer> picked = new ArrayList<Integer>();
		List<ColumnInfo2> result = new ArrayList<ColumnInfo2>();
		for (Column item : parsed.getColumns()) {
			if ("*".equals(item.getName())) {
				for (int i = 0; i < columns.length; i++) {
					picked.add(i);
					result.add(columns[i]);
				}
				continue;
			}
			int i = indexOf(columns, item.getName());
			if (i < 0) {
				throw ExceptionFactory.create("ExecutionException", "Invalid column name '{0}'.", new Object[] {item.getName()});
			}
			String label = StringUtils.isNullOrEmpty(item.getAlias()) ? columns[i].getName() : item.getAlias();
			picked.add(i);
			result.add(new ColumnInfo2(result.size(), table, table, label, label, columns[i].getSqlType(), columns[i].getColumnSize()));
		}
		java.util.Vector data = new java.util.Vector();
		for (Object[] row : rows) {
			if (parsed.getWhere() == null || matches(parsed.getWhere(), columns, row)) {
				java.util.Vector values = new java.util.Vector();
				for (int i : picked) {
					values.add(row[i]);
				}
				data.add(values);
			}
		}
		return new EmptyResultBuilder.Result(result.toArray(new ColumnInfo2[result.size()]), data, -1);
	}

	private static int indexOf(ColumnInfo2[] columns, String name) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean matches(AbstractSignatureNode condition, ColumnInfo2[] columns, Object[] row) throws SqlException {
		if (condition instanceof LogicalExpr) {
			LogicalExpr e = (LogicalExpr) condition;
			boolean left = matches(e.getLeft(), columns, row);
			return e.getOperator() == LogicalOp.Or ? left || matches(e.getRight(), columns, row) : left && matches(e.getRight(), columns, row);
		}
		if (condition instanceof NegatedBooleanExpression) {
			return !matches(((NegatedBooleanExpression) condition).getInner(), columns, row);
		}
		if (!(condition instanceof BinaryPredicate) || !(((BinaryPredicate) condition).getLeft() instanceof Column)) {
			throw ExceptionFactory.create("ExecutionException", "The condition [{0}] is not supported on system tables.", new Object[] {condition});
		}
		BinaryPredicate p = (BinaryPredicate) condition;
		int i = indexOf(columns, ((Column) p.getLeft()).getName());
		if (i < 0) {
			throw ExceptionFactory.create("ExecutionException", "Invalid column name '{0}'.", new Object[] {((Column) p.getLeft()).getName()});
		}
		String value = row[i] == null ? null : String.valueOf(row[i]);
		switch (p.getOperator()) {
		case IS:
			return value == null;
		case IS_NOT:
			return value != null;
		case IN:
		case NOT_IN:
			boolean found = false;
			for (AbstractSignatureNode v : ((ArrayLiteral) p.getRight()).getValues()) {
				found |= value != null && value.equalsIgnoreCase(((LiteralValue) v).getValue());
			}
			return found == (p.getOperator() == ComparisonOperator.IN);
		case LIKE:
			return value != null && value.toLowerCase().matches(likeToRegex(((LiteralValue) p.getRight()).getValue().toLowerCase()));
		case EQUAL:
			return value != null && value.equalsIgnoreCase(((LiteralValue) p.getRight()).getValue());
		case NOT_EQUAL:
			return value == null || !value.equalsIgnoreCase(((LiteralValue) p.getRight()).getValue());
		default:
			throw ExceptionFactory.create("ExecutionException", "The condition [{0}] is not supported on system tables.", new Object[] {condition});
		}
	}

	/** A LIKE pattern ("%" any text, "_" one character) as a regular expression. */
	private static String likeToRegex(String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return regex.toString();
	}
}
