package DortaVio;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A cache database reached through a JDBC URL given as the provider: ANSI SQL, with MERGE for
 * upserts. It is also the base of the cache databases the driver knows, which give their own
 * dialect, URL and upsert syntax.
 */
public class GenericProvider extends AbstractDbAccess {

	public GenericProvider(DbConnection settings) {
		super(settings);
	}

	/** Whether the provider name is a JDBC URL, whose driver DriverManager finds. */
	public static boolean isGenericUrl(String providerName) {
		return providerName != null && providerName.regionMatches(true, 0, "jdbc:", 0, 5);
	}

	@Override
	protected String getProductName() {
		return "JDBC";
	}

	/**
	 * The JDBC URL of the cache database: the CacheConnection setting when it is a URL, else a URL
	 * built from its name=value pairs.
	 */
	@Override
	protected String buildConnectionString(HashMap<String, String> settings) throws Exception {
		String connection = settings.get("cacheconnection");
		if (StringUtils.isNullOrEmpty(connection)) {
			connection = settings.get("connectionstring");
		}
		if (connection != null && connection.regionMatches(true, 0, "jdbc:", 0, 5)) {
			return connection;
		}
		ConnectionProperties properties = new ConnectionProperties(connection);
		if (StringUtils.isNullOrEmpty(properties.getProperty("cachelocation"))
				&& !StringUtils.isNullOrEmpty(settings.get("cachelocation"))) {
			properties.setProperty("cachelocation", settings.get("cachelocation"));
		}
		return buildUrl(properties);
	}

	/** A URL from name=value settings (Server, Port, Database, User, Password); needs the database's own syntax. */
	protected String buildUrl(ConnectionProperties properties) throws Exception {
		throw new MessageException2(DriverExceptions.formatMessage(
				"The cache connection of the {0} database must be a JDBC URL.", new Object[] { getProductName() }));
	}

	@Override
	protected DatabaseDialect createDialect(String providerName, String connectionString, HashMap<String, String> settings)
			throws Exception {
		if (isGenericUrl(providerName)) {
			Driver driver = DriverManager.getDriver(providerName);
			return DatabaseDialect.forConnectionString(driver.getClass().getName());
		}
		return DatabaseDialect.forConnectionString(providerName);
	}

	/** Removes the catalog and schema of names the database does not take. */
	@Override
	protected ExpressionRule createQueryProcessor() {
		return new QueryProcessor(this, dialect.supportsCatalogs() && !dialect.supportsSchemas(), dialect.supportsSchemas());
	}

	/**
	 * Converts a value of the engine into one the JDBC driver binds: dates of the engine become
	 * java.sql dates, times and timestamps.
	 * @param flag 1: a date that cannot be read becomes null
	 */
	@Override
	protected Object convertValue(Object value, int dataType, int flag) throws Exception {
		if (value == null) {
			return null;
		}
		if (value instanceof ClockProvider) {
			long millis = ((ClockProvider) value).getTime();
			return toDateType(millis, dataType);
		}
		if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof Time
				|| value instanceof Timestamp)) {
			return toDateType(((java.util.Date) value).getTime(), dataType);
		}
		if (value instanceof String && (dataType == Types.DATE || dataType == Types.TIME || dataType == Types.TIMESTAMP)) {
			try {
				return toDateType(LobValue.parse((String) value).getTime(), dataType);
			} catch (SqlException ex) {
				if (flag == 1) {
					return null;
				}
				throw ex;
			}
		}
		return value;
	}

	private static Object toDateType(long millis, int dataType) {
		switch (dataType) {
		case Types.DATE:
			return new java.sql.Date(millis);
		case Types.TIME:
			return new Time(millis);
		default:
			return new Timestamp(millis);
		}
	}

	// ------------------------------------------------------------------ SQL of the database

	/**
	 * The statement that inserts a row or updates the row of the same key.
	 * @param table quoted table
	 * @param columns quoted columns, in the order of the parameters
	 * @param keys quoted key columns
	 * @return SQL with one parameter per column, or null when the database has no upsert
	 */
	protected String buildUpsertSql(String table, String[] columns, String[] keys) {
		if (keys.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder("MERGE INTO ").append(table).append(" t USING (SELECT ");
		for (int i = 0; i < columns.length; i++) {
			sb.append(i > 0 ? ", " : "").append("? AS ").append(columns[i]);
		}
		sb.append(dualSuffix()).append(") s ON (");
		for (int i = 0; i < keys.length; i++) {
			sb.append(i > 0 ? " AND " : "").append("t.").append(keys[i]).append(" = s.").append(keys[i]);
		}
		sb.append(") WHEN MATCHED THEN UPDATE SET ");
		boolean first = true;
		for (String column : columns) {
			if (!contains(keys, column)) {
				sb.append(first ? "" : ", ").append(column).append(" = s.").append(column);
				first = false;
			}
		}
		if (first) {
			sb.append(keys[0]).append(" = s.").append(keys[0]);
		}
		sb.append(" WHEN NOT MATCHED THEN INSERT (").append(join(columns, "")).append(") VALUES (")
				.append(join(columns, "s.")).append(')');
		return sb.toString();
	}

	/** The FROM clause a SELECT of constants needs in the database (" FROM DUAL"), or "". */
	protected String dualSuffix() {
		return "";
	}

	/**
	 * The statements that merge the rows of a table into another of the same columns: rows of the
	 * same key are replaced.
	 */
	protected String[] buildMergeSql(String target, String source, String[] columns, String[] keys) {
		List<String> sql = new ArrayList<String>();
		if (keys.length > 0) {
			StringBuilder delete = new StringBuilder("DELETE FROM ").append(target).append(" WHERE EXISTS (SELECT 1 FROM ")
					.append(source).append(" s WHERE ");
			for (int i = 0; i < keys.length; i++) {
				delete.append(i > 0 ? " AND " : "").append("s.").append(keys[i]).append(" = ").append(target).append('.')
						.append(keys[i]);
			}
			sql.add(delete.append(')').toString());
		}
		sql.add("INSERT INTO " + target + " (" + join(columns, "") + ") SELECT " + join(columns, "") + " FROM " + source);
		return sql.toArray(new String[sql.size()]);
	}

	/** The statement that creates an empty table of the columns of another. */
	protected String buildCopyStructureSql(String source, String target) {
		return "CREATE TABLE " + target + " AS SELECT * FROM " + source + " WHERE 1 = 0";
	}

	protected static String join(String[] names, String prefix) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			sb.append(i > 0 ? ", " : "").append(prefix).append(names[i]);
		}
		return sb.toString();
	}

	private static boolean contains(String[] names, String name) {
		for (String n : names) {
			if (n.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private String[] quoteAll(List<String> names) {
		String[] quoted = new String[names.size()];
		for (int i = 0; i < quoted.length; i++) {
			quoted[i] = quoteIdentifier(names.get(i));
		}
		return quoted;
	}

	private void run(String sql) throws Exception {
		log("Executing: " + sql, 5);
		Statement statement = connection.createStatement();
		try {
			statement.execute(sql);
		} finally {
			statement.close();
		}
	}

	// ------------------------------------------------------------------ cache operations

	@Override
	public void mergeTable(TableRef2 target, TableRef2 temp) throws Exception {
		ensureConnected();
		ColumnInfo2[] columns = getColumns(target.getCatalog(), target.getSchema(), target.getName());
		List<String> names = new ArrayList<String>();
		for (ColumnInfo2 c : columns) {
			names.add(c.getName());
		}
		String[] keys = quoteAll(getPrimaryKeys(target.getCatalog(), target.getSchema(), target.getName()));
		for (String sql : buildMergeSql(TempTableHelper.qualify(this, target), TempTableHelper.qualify(this, temp),
				quoteAll(names), keys)) {
			run(sql);
		}
	}

	@Override
	public TableRef2 createTempTable(TableRef2 owner, TableRef2 sample, boolean keepTable) throws Exception {
		ensureConnected();
		if (!keepTable) {
			TableOps.drop(this, sample);
		}
		run(buildCopyStructureSql(TempTableHelper.qualify(this, owner), TempTableHelper.qualify(this, sample)));
		return sample;
	}

	@Override
	public PreparedStatement prepareUpsert(TableRef2 table, ColumnInfo2[] columns) throws Exception {
		ensureConnected();
		List<String> names = new ArrayList<String>();
		List<String> keys = new ArrayList<String>();
		for (ColumnInfo2 c : columns) {
			names.add(c.getName());
			if (c.isKey()) {
				keys.add(c.getName());
			}
		}
		if (keys.isEmpty()) {
			keys = getPrimaryKeys(table.getCatalog(), table.getSchema(), table.getName());
		}
		String sql = buildUpsertSql(TempTableHelper.qualify(this, table), quoteAll(names), quoteAll(keys));
		if (sql == null) {
			return super.prepareUpsert(table, columns);
		}
		log("Prepared upsert: " + sql, 5);
		return connection.prepareStatement(sql);
	}

	@Override
	public void setUpsertParameters(PreparedStatement pstmt, Object[] values) throws Exception {
		pstmt.clearParameters();
		for (int i = 0; i < values.length; i++) {
			Object value = convertValue(values[i], Types.OTHER, 0);
			if (value == null) {
				pstmt.setNull(i + 1, Types.NULL);
			} else {
				pstmt.setObject(i + 1, value);
			}
		}
	}
}
