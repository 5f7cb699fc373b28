package DortaVio;

/**
 * A CData JDBC driver of a SQL database (MySQL, MariaDB, PostgreSQL, Redshift, DB2) as the cache
 * database: the drivers take UPSERT statements.
 */
public class CDataProvider extends GenericProvider implements CosmosDbMetaData {
	private static final String[] DRIVERS = { "cdata.jdbc.mysql.MySQLDriver", "cdata.jdbc.mariadb.MariaDBDriver",
			"cdata.jdbc.postgresql.PostgreSQLDriver", "cdata.jdbc.redshift.RedshiftDriver", "cdata.jdbc.db2.DB2Driver" };

	public CDataProvider(DbConnection settings) {
		super(settings);
	}

	public static boolean isCDataUrl(String providerName) {
		for (String driver : DRIVERS) {
			if (StringUtils.matchesDriverClass(providerName, driver)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getProductName() {
		return "CData";
	}

	@Override
	public QueryRequest compile(QueryStatement statement) throws Exception {
		return createRequest(statement);
	}

	@Override
	public ResultSetWrapper execute(QueryRequest request, ColumnList2 parameters, int fetchSize) throws Exception {
		return executeQuery(request, parameters, fetchSize);
	}

	@Override
	protected String buildUpsertSql(String table, String[] columns, String[] keys) {
		StringBuilder sb = new StringBuilder("UPSERT INTO ").append(table).append(" (").append(join(columns, ""))
				.append(") VALUES (");
		for (int i = 0; i < columns.length; i++) {
			sb.append(i > 0 ? ", ?" : "?");
		}
		return sb.append(')').toString();
	}

	@Override
	protected String[] buildMergeSql(String target, String source, String[] columns, String[] keys) {
		return new String[] { "UPSERT INTO " + target + " (" + join(columns, "") + ") SELECT " + join(columns, "")
				+ " FROM " + source };
	}
}
