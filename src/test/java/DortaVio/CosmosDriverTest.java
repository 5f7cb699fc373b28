package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** The driver through DriverManager against the Cosmos DB server of the tests: connect, metadata, SELECT, writes. */
class CosmosDriverTest {

	private static List<String> column(ResultSet rs, String name) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next()) {
			values.add(rs.getString(name));
		}
		return values;
	}

	@Test
	void connectTestsTheAccount() throws Exception {
		DriverManager.getConnection(CosmosHost.url("")).close();
		String endpoint = CosmosHost.endpoint();
		SQLException missingKey = assertThrows(SQLException.class,
				() -> DriverManager.getConnection("jdbc:cosmosdb:AccountEndpoint=" + endpoint + ";SSLServerCert=*"));
		assertEquals("AccountKey connection property is required.", missingKey.getMessage());
		SQLException wrongEndpoint = assertThrows(SQLException.class,
				() -> DriverManager.getConnection("jdbc:cosmosdb:AccountEndpoint=https://127.0.0.1:1;AccountKey=" + CosmosHost.KEY + ";SSLServerCert=*"));
		assertTrue(wrongEndpoint.getMessage().contains("127.0.0.1:1"), wrongEndpoint.getMessage());
	}

	@Test
	void collectionsAreTablesWithSampledColumns() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			assertEquals(new TreeSet<String>(java.util.Arrays.asList("Customers", "Orders")),
					new TreeSet<String>(column(s.executeQuery("SELECT * FROM sys_tables"), "TableName")));
			Set<String> columns = new TreeSet<String>(column(s.executeQuery("SELECT * FROM sys_tablecolumns WHERE TableName = 'Customers'"), "ColumnName"));
			assertTrue(columns.containsAll(java.util.Arrays.asList("id", "name", "age", "address.city", "tags")), columns.toString());
		}
	}

	@Test
	void selectFiltersAndSortsDocuments() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			assertEquals(java.util.Arrays.asList("Alice", "Anna"),
					column(s.executeQuery("SELECT name, age FROM Customers WHERE age > 26 ORDER BY name"), "name"));
			ResultSet rs = s.executeQuery("SELECT * FROM Customers WHERE id = '1'");
			assertTrue(rs.next());
			assertEquals("Paris", rs.getString("address.city"));
		}
	}

	@Test
	void writesNeedALicense() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO Customers (id, name) VALUES ('9', 'Zoe')"));
			assertTrue(e.getMessage().startsWith("Could not find a valid license"), e.getMessage());
			assertEquals(3, column(s.executeQuery("SELECT * FROM Customers"), "id").size());
		}
	}
}
