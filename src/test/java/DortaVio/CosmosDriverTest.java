package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The driver through DriverManager against the Cosmos DB server of the tests: connect, metadata, SELECT, writes. */
class CosmosDriverTest {

	@Test
	void connectTestsTheAccount() throws Exception {
		DriverManager.getConnection(CosmosHost.url("")).close();
		String endpoint = CosmosHost.endpoint();
		SQLException missingKey = assertThrows(SQLException.class,
				() -> DriverManager.getConnection("jdbc:cosmosdb:AccountEndpoint=" + endpoint + ";SSLServerCert=*"));
		assertEquals("AccountKey connection property is required.", missingKey.getMessage());
		// without ConnectOnOpen the account is first reached by a query
		String wrong = "jdbc:cosmosdb:AccountEndpoint=https://127.0.0.1:1;AccountKey=" + CosmosHost.KEY + ";SSLServerCert=*;";
		try (Connection c = DriverManager.getConnection(wrong)) {
			SQLException onQuery = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT id FROM Customers"));
			assertTrue(onQuery.getMessage().contains("127.0.0.1:1: Connection refused"), onQuery.getMessage());
		}
		SQLException onOpen = assertThrows(SQLException.class, () -> DriverManager.getConnection(wrong + "ConnectOnOpen=true"));
		assertTrue(onOpen.getMessage().contains("127.0.0.1:1: Connection refused"), onOpen.getMessage());
	}

	@Test
	void aServerThatDoesNotAnswerTimesOut() throws Exception {
		try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
			new Thread(() -> {
				try {
					silent.accept(); // and never answers
				} catch (java.io.IOException closed) {
				}
			}).start();
			SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:cosmosdb:AccountEndpoint=https://127.0.0.1:"
					+ silent.getLocalPort() + ";AccountKey=" + CosmosHost.KEY + ";SSLServerCert=*;ConnectOnOpen=true;Timeout=1"));
			assertEquals("Timeout: the server 127.0.0.1 did not answer in 1 seconds.", e.getMessage());
		}
	}

	@Test
	void collectionsAreTablesWithSampledColumns() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url(""))) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals(Arrays.asList("Customers", "Orders"), CosmosHost.column(md.getTables(null, null, "%", null), "TABLE_NAME"));
			assertEquals(Arrays.asList("Customers"), CosmosHost.column(md.getTables(null, "shop", "Cust%", new String[] {"TABLE"}), "TABLE_NAME"));
			assertEquals(Arrays.asList("_rid"), CosmosHost.column(md.getPrimaryKeys(null, null, "Customers"), "COLUMN_NAME"));
			assertEquals("4 age", columnOf(md, "age"));
			assertTrue(CosmosHost.column(md.getColumns(null, null, "Customers", null), "COLUMN_NAME").containsAll(Arrays.asList("id", "name", "address.city", "tags")));
			// beyond columns and WHERE, the engine evaluates a query on a system table
			ResultSet count = c.createStatement().executeQuery("SELECT COUNT(*) FROM sys_tables");
			assertTrue(count.next());
			assertEquals(2, count.getInt(1));
			assertEquals(Arrays.asList("Orders", "Customers"), CosmosHost.column(c.createStatement().executeQuery("SELECT TableName FROM sys_tables ORDER BY TableName DESC"), "TableName"));
		}
	}

	@Test
	void keysIndexesAndDataTypesAnswerFromTheSystemTables() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals(Arrays.asList("VARCHAR", "INTEGER", "BIGINT", "DOUBLE", "DECIMAL", "BOOLEAN", "DATE", "TIMESTAMP", "TIME"), CosmosHost.column(md.getTypeInfo(), "TYPE_NAME"));
			assertEquals(Arrays.asList("CatalogName SchemaName TableName ColumnName IsKey IsForeignKey PrimaryKeyName ForeignKeyName ReferencedCatalogName ReferencedSchemaName ReferencedTableName ReferencedColumnName",
					"CData shop Customers _rid true false PK_Customers null null null null null"), table(s.executeQuery("SELECT * FROM sys_keycolumns WHERE TableName = 'Customers'")));
			assertEquals(Arrays.asList("TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE INDEX_NAME TYPE ORDINAL_POSITION COLUMN_NAME ASC_OR_DESC"), table(md.getIndexInfo(null, null, "Customers", false, false)));
			assertEquals(Arrays.asList("CatalogName SchemaName TableName ColumnName PrimaryKeyName ForeignKeyName ReferencedCatalogName ReferencedSchemaName ReferencedTableName ReferencedColumnName ForeignKeyType"),
					table(s.executeQuery("SELECT * FROM sys_foreignkeys")));
			assertEquals(Arrays.asList("Customers_greet name", "Customers_greet partitionkey"), CosmosHost.column(s.executeQuery(
					"SELECT ProcedureName + ' ' + ColumnName AS p FROM sys_procedureparameters"), "p"));
		}
	}

	/** The labels of a result, then its rows, each as its values separated by spaces. */
	private static List<String> table(ResultSet rs) throws SQLException {
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
			line.append(i > 1 ? " " : "").append(rs.getMetaData().getColumnLabel(i));
		}
		lines.add(line.toString());
		while (rs.next()) {
			line.setLength(0);
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				line.append(i > 1 ? " " : "").append(rs.getString(i));
			}
			lines.add(line.toString());
		}
		return lines;
	}

	@Test
	void samplingFollowsTheFlatteningAndTypeProperties() throws Exception {
		String[][] cases = {{"FlattenObjects=false;", "address", "12 address"}, {"SeparatorCharacter=_;", "address_city", "12 address_city"},
				{"TypeDetectionScheme=None;", "age", "12 age"}, {"FlattenArrays=2;", "tags.1", "12 tags.1"}};
		for (String[] c : cases) {
			try (Connection conn = DriverManager.getConnection(CosmosHost.url(c[0]))) {
				assertEquals(c[2], columnOf(conn.getMetaData(), c[1]), c[0]);
			}
		}
	}

	/** The JDBC type and name of a column of Customers, or null. */
	private static String columnOf(DatabaseMetaData md, String name) throws SQLException {
		ResultSet rs = md.getColumns(null, null, "Customers", name);
		return rs.next() ? rs.getInt("DATA_TYPE") + " " + rs.getString("COLUMN_NAME") : null;
	}

	@Test
	void selectFiltersAndSortsDocuments() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			assertEquals(Arrays.asList("Alice", "Anna"),
					CosmosHost.column(s.executeQuery("SELECT name, age FROM Customers WHERE age > 26 ORDER BY name"), "name"));
			assertTrue(CosmosHost.column(s.executeQuery("SELECT name FROM Customers WHERE name = 'O''Brien'"), "name").isEmpty());
			ResultSet rs = s.executeQuery("SELECT * FROM Customers WHERE id = '1'");
			assertTrue(rs.next());
			assertEquals("Paris", rs.getString("address.city"));
		}
	}

	@Test
	void httpErrorOfAThreadedQueryReachesTheCaller() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url(""))) {
			// COUNT(*) given to the provider's scripts, under the engine that keeps aggregates: threads read its pages, the server answers 400
			Connection2 engine = ((JdbcConnection2) c).engine;
			MetadataReader provider = engine.getExecutor().getParent();
			QueryStatement count = new QueryStatement(ParsedStatement.parse("SELECT COUNT(*) FROM Customers"), 1);
			Exception e = assertThrows(Exception.class, () -> provider.executeQuery(new DefaultQueryRequest(engine, count), new ColumnList2(), 0).next());
			assertTrue(e.getMessage().startsWith("HTTP protocol error. 400 Bad Request."), e.getMessage());
		}
	}

	@Test
	void writesNeedALicense() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO Customers (id, name) VALUES ('9', 'Zoe')"));
			assertTrue(e.getMessage().startsWith("Could not find a valid license"), e.getMessage());
			for (String write : new String[] {"UPDATE Customers SET name = 'Al' WHERE id = '1'", "DELETE FROM Customers WHERE id = '2'"}) {
				assertTrue(assertThrows(SQLException.class, () -> s.executeUpdate(write)).getMessage().startsWith("Could not find a valid license"), write);
			}
			// a batch meets the deferred licence error as it is (unchecked) when it is built
			assertTrue(assertThrows(RuntimeException.class, () -> s.addBatch("INSERT INTO Customers (id, name) VALUES ('8', 'Yves')"))
					.getMessage().startsWith("Could not find a valid license"));
			assertEquals(3, CosmosHost.column(s.executeQuery("SELECT * FROM Customers"), "id").size());
		}
	}
}
