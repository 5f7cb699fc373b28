package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CACHE and REPLICATE through the driver against the Cosmos DB server of the tests: rows cached in a SQLite
 * file are read Offline; AutoCache copies the tables of a query to the cache and reads them there until
 * CacheTolerance has passed; REPLICATE copies a collection and a query into SQLite, MariaDB and PostgreSQL,
 * where a second run upserts by the table's key and keeps its status row.
 */
class CacheReplicateTest {
	@TempDir
	File dir;

	private static List<String> column(Statement s, String sql) throws SQLException {
		List<String> values = new ArrayList<String>();
		try (ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		return values;
	}

	@Test
	void cacheThenReadOffline() throws Exception {
		String cache = "CacheLocation=" + new File(dir, "cache.db").getPath() + ";";
		try (Connection c = DriverManager.getConnection(CosmosHost.url(cache)); Statement s = c.createStatement()) {
			s.execute("CACHE Customers");
			assertEquals(3, s.getUpdateCount());
			s.execute("CACHE Rich SELECT id, total FROM Orders WHERE total > 5");
			assertEquals(2, s.getUpdateCount());
		}
		try (Connection c = DriverManager.getConnection(CosmosHost.url(cache + "Offline=true;")); Statement s = c.createStatement()) {
			assertEquals(java.util.Arrays.asList("Alice", "Anna", "Bob"), column(s, "SELECT name FROM Customers ORDER BY name"));
			assertEquals(java.util.Arrays.asList("o1", "o3"), column(s, "SELECT id FROM Rich ORDER BY id"));
			// Orders itself was never cached: offline it is not there
			assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM Orders"));
		}
	}

	@Test
	void autoCacheQueriesTheCacheWithinTolerance() throws Exception {
		File file = new File(dir, "auto.db");
		String auto = "CacheLocation=" + file.getPath() + ";AutoCache=true;";
		String query = "SELECT name FROM Customers WHERE age > 26 ORDER BY name";
		try (Connection c = DriverManager.getConnection(CosmosHost.url(auto)); Statement s = c.createStatement()) {
			assertEquals(java.util.Arrays.asList("Alice", "Anna"), column(s, query));
		}
		try (Connection t = DriverManager.getConnection("jdbc:sqlite:" + file.getPath()); Statement ts = t.createStatement()) {
			ts.executeUpdate("DELETE FROM Customers WHERE id = '1'");
		}
		// within CacheTolerance (600 s) the query reads the cache as it is; with 0 the table is copied again
		try (Connection c = DriverManager.getConnection(CosmosHost.url(auto)); Statement s = c.createStatement()) {
			assertEquals(java.util.Arrays.asList("Anna"), column(s, query));
		}
		try (Connection c = DriverManager.getConnection(CosmosHost.url(auto + "CacheTolerance=0;")); Statement s = c.createStatement()) {
			assertEquals(java.util.Arrays.asList("Alice", "Anna"), column(s, query));
		}
	}

	private void replicate(String cacheProperties, String targetUrl, String quote) throws Exception {
		try (Connection t = DriverManager.getConnection(targetUrl); Statement ts = t.createStatement()) {
			for (String table : new String[] {"Customers", "CacheTestCopy", "CDATA_SYNC_STATUS"}) {
				ts.execute("DROP TABLE IF EXISTS " + quote + table + quote);
			}
		}
		try (Connection c = DriverManager.getConnection(CosmosHost.url(cacheProperties)); Statement s = c.createStatement()) {
			assertEquals(3, s.executeUpdate("REPLICATE Customers"));
			assertEquals(3, s.executeUpdate("REPLICATE Customers"));
			assertEquals(2, s.executeUpdate("REPLICATE CacheTestCopy SELECT id, name FROM Customers WHERE age > 26"));
		}
		try (Connection t = DriverManager.getConnection(targetUrl); Statement ts = t.createStatement()) {
			assertEquals(java.util.Arrays.asList("1", "2", "3"),
					column(ts, "SELECT id FROM " + quote + "Customers" + quote + " ORDER BY id"));
			assertEquals(java.util.Arrays.asList("Alice", "Anna"),
					column(ts, "SELECT name FROM " + quote + "CacheTestCopy" + quote + " ORDER BY name"));
			assertEquals(java.util.Arrays.asList("S", "S"),
					column(ts, "SELECT " + quote + "Status" + quote + " FROM " + quote + "CDATA_SYNC_STATUS" + quote));
		}
	}

	@Test
	void replicateIntoSqlite() throws Exception {
		File file = new File(dir, "replica.db");
		replicate("CacheLocation=" + file.getPath() + ";", "jdbc:sqlite:" + file.getPath(), "\"");
	}

	@Test
	void replicateIntoMariaDb() throws Exception {
		String url = "jdbc:mariadb://127.0.0.1:3306/test?user=root";
		replicate("CacheDriver=org.mariadb.jdbc.Driver;CacheConnection='" + url + "';", url, "`");
	}

	@Test
	void replicateIntoPostgreSql() throws Exception {
		String url = "jdbc:postgresql://127.0.0.1:5432/test?user=postgres";
		replicate("CacheDriver=org.postgresql.Driver;CacheConnection='" + url + "';", url, "\"");
	}
}
