package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** What Cosmos DB does not run, the engine evaluates over the rows of the tables: LIKE, ORDER BY DESC with TOP, GROUP BY with SUM, a JOIN. */
class SelectEngineTest {

	private static String rows(Statement s, String sql) throws Exception {
		return rows(s.executeQuery(sql));
	}

	private static String rows(ResultSet result) throws Exception {
		StringBuilder b = new StringBuilder();
		try (ResultSet rs = result) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= n; i++)
					b.append(i > 1 ? "," : "").append(rs.getObject(i));
				b.append(';');
			}
		}
		return b.toString();
	}

	@Test
	void theEngineEvaluatesWhatTheSourceDoesNot() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			assertEquals("Alice;Anna;", rows(s, "SELECT name FROM Customers WHERE name LIKE 'A%' ORDER BY name"));
			assertEquals("Anna,41;Alice,30;", rows(s, "SELECT TOP 2 name, age FROM Customers ORDER BY age DESC"));
			assertEquals("1,14.5;2,7.0;", rows(s, "SELECT customer, SUM(total) AS s FROM Orders GROUP BY customer ORDER BY customer"));
			assertEquals("Alice,4.0;Alice,10.5;Bob,7.0;",
					rows(s, "SELECT c.name, o.total FROM Customers c JOIN Orders o ON c.id = o.customer ORDER BY c.name, o.total"));
		}
	}

	@Test
	void unionsSubqueriesAndFunctions() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			assertEquals("Anna;Bob;", rows(s, "SELECT name FROM Customers WHERE age < 26 UNION SELECT name FROM Customers WHERE age > 40 ORDER BY 1"));
			assertEquals("Anna;Anna;", rows(s, "SELECT name FROM Customers WHERE age > 40 UNION ALL SELECT name FROM Customers WHERE age > 40"));
			assertEquals("Anna;", rows(s, "SELECT name FROM Customers WHERE age > 40 UNION SELECT name FROM Customers WHERE age > 40"));
			assertEquals("Alice;Bob;", rows(s, "SELECT name FROM Customers WHERE id IN (SELECT customer FROM Orders WHERE total > 5) ORDER BY name"));
			assertEquals("BOB,3;", rows(s, "SELECT UPPER(name), LEN(name) FROM Customers WHERE id = '2'"));
		}
	}

	@Test
	void groupingsAndSubqueriesKeepTheirTables() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			assertEquals("Bob;", rows(s, "SELECT name FROM Customers WHERE age < 35 AND (name = 'Bob' OR age > 40)"));
			assertEquals("Alice;Anna;", rows(s, "SELECT x.n FROM (SELECT name AS n FROM Customers WHERE age > 26) x ORDER BY x.n"));
			assertEquals("Alice;", rows(s, "SELECT c.name FROM Customers c WHERE EXISTS (SELECT 1 FROM Orders o WHERE o.customer = c.id AND o.total > 8)"));
		}
	}

	@Test
	void functionsRunOnEitherPath() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			assertEquals("Alice;", rows(s, "SELECT name FROM Customers WHERE CONTAINS(name, 'li')"));
			assertEquals("Anna;", rows(s, "SELECT name FROM Customers WHERE age > 26 AND CONTAINS(name, 'n')"));
			assertEquals("Bo;", rows(s, "SELECT SUBSTRING(name, 0, 2) FROM Customers WHERE id = '2'"));
			assertEquals("Paris;Rome;none;", rows(s, "SELECT ISNULL(address.city, 'none') FROM Customers ORDER BY id"));
			assertEquals("Alice,15;Anna,20.5;", rows(s, "SELECT name, udf.half(age) AS h FROM Customers WHERE udf.half(age) > 13 ORDER BY name"));
			assertEquals("Anna,false;Bob,true;", rows(s, "SELECT name, CONTAINS(name, 'o') AS o FROM Customers WHERE NOT CONTAINS(name, 'li') ORDER BY name"));
		}
	}

	@Test
	void engineFunctionsGiveAValuePerRow() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			assertEquals("2010-12-31 23:59:59.005;", rows(s, "SELECT DATETIME2FROMPARTS(2010, 12, 31, 23, 59, 59, 5, 3) FROM Customers WHERE id = '2'"));
			assertEquals(3, new java.util.HashSet<String>(java.util.Arrays.asList(rows(s, "SELECT RAND() FROM Customers").split(";"))).size());
			assertEquals("10.00,1.2;", rows(s, "SELECT STR(9.996, 5, 2), STR(1.15, 4, 1) FROM Customers WHERE id = '2'"));
		}
	}

	@Test
	void preparedStatementsBindTheirParameters() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url(""));
				PreparedStatement byId = c.prepareStatement("SELECT name FROM Customers WHERE id = ?");
				PreparedStatement range = c.prepareStatement("SELECT name, age FROM Customers WHERE age > ? AND age < ? ORDER BY age");
				PreparedStatement item = c.prepareStatement("SELECT name, ? FROM Customers WHERE id = '1'")) {
			byId.setString(1, "2");
			assertEquals("Bob;", rows(byId.executeQuery()));
			byId.setString(1, "3");
			assertEquals("Anna;", rows(byId.executeQuery()));
			range.setInt(1, 25);
			range.setDouble(2, 41.0);
			assertEquals("Alice,30;", rows(range.executeQuery()));
			item.setString(1, "x");
			assertEquals("Alice,x;", rows(item.executeQuery()));
		}
	}

	@Test
	void nestedAndMissingFieldsKeepTheirColumns() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			assertEquals("null;", rows(s, "SELECT address.city FROM Customers WHERE id = '3'"));
			assertEquals("3,null;", rows(s, "SELECT id, address.city FROM Customers WHERE id = '3' ORDER BY id"));
			try (ResultSet rs = s.executeQuery("SELECT address.city FROM Customers WHERE id = '1'")) {
				assertEquals("address.city", rs.getMetaData().getColumnLabel(1));
			}
			try (ResultSet rs = s.executeQuery("SELECT name FROM Customers WHERE id = 'zzz'")) {
				assertEquals(1, rs.getMetaData().getColumnCount());
			}
		}
	}

	@Test
	void likeWithoutWildcardsBecomesEqualityOnTheUnescapedText() throws Exception {
		assertEquals("name = 'A_b'", likeRewritten("SELECT name FROM Customers WHERE name LIKE 'A!_b' ESCAPE '!'"));
		assertEquals("name LIKE ?", likeRewritten("SELECT name FROM Customers WHERE name LIKE ?"));
	}

	private static String likeRewritten(String sql) throws Exception {
		ParsedStatement parsed = new LikeRewriter(null).filter(ParsedStatement.parse(sql));
		return ((Clause) parsed.getStatement()).getWhere().toString();
	}

	@Test
	void errorsSayWhereTheyAre() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			SQLException syntax = assertThrows(SQLException.class, () -> s.executeQuery("SELECT name FROM Customers WHERE"));
			assertTrue(syntax.getMessage().contains("line 1, column 33, position 32"), syntax.getMessage());
			SQLException column = assertThrows(SQLException.class, () -> s.executeQuery("SELECT name FROM Customers WHERE nosuch LIKE 'A%'"));
			assertTrue(column.getMessage().contains("The column nosuch was not found."), column.getMessage());
			SQLException table = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM Nope"));
			assertTrue(table.getMessage().contains("Could not find the table [Nope]."), table.getMessage());
		}
	}
}
