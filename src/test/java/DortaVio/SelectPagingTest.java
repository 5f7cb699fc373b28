package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** SELECT across Cosmos pages (x-ms-continuation), MaxRows and setMaxRows, a filter on a nested field, a UDF. */
class SelectPagingTest {

	private static String rows(Statement s, String sql) throws Exception {
		StringBuilder b = new StringBuilder();
		int n = 0;
		try (ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				if (++n <= 3)
					b.append(rs.getObject(1)).append(';');
			}
		}
		return n + ":" + b;
	}

	@Test
	void pagesMaxRowsNestedFieldsAndFunctions() throws Exception {
		// Items lives in a database of its own, deleted at the end: the other tests list the collections of the account
		String url = CosmosHost.url("Pagesize=100;Database=paging;");
		CosmosHost.post("/dbs", "{\"id\":\"paging\"}", null);
		CosmosHost.post("/dbs/paging/colls", "{\"id\":\"Items\",\"partitionKey\":{\"paths\":[\"/id\"],\"kind\":\"Hash\"}}", null);
		for (int i = 0; i < 250; i++)
			CosmosHost.post("/dbs/paging/colls/Items/docs", "{\"id\":\"i" + i + "\",\"n\":" + i + "}", "[\"i" + i + "\"]");
		cdata.jdbc.cosmosdb.CosmosDBConnection.registerFunction(new FunctionDef() {
			public Object evaluate(FunctionContext ctx, Object[] args) {
				return args[0] == null ? null : "<" + args[0] + ">";
			}

			public CryptoParams aggregate(CryptoParams[] aggs) {
				throw new UnsupportedOperationException();
			}

			public String getName() {
				return "BRACKET";
			}

			public int getMinArgs() {
				return 1;
			}

			public int getMaxArgs() {
				return 1;
			}

			public int getReturnType() {
				return java.sql.Types.VARCHAR;
			}

			public boolean isAggregate() {
				return false;
			}

			public boolean isDeterministic() {
				return true;
			}

			public boolean supportsNulls() {
				return true;
			}
		});
		try {
			readItems(url);
		} finally {
			CosmosHost.delete("/dbs/paging");
		}
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			assertEquals("1:Alice;", rows(s, "SELECT name FROM Customers WHERE address.city = 'Paris'"));
			assertEquals("3:Paris;Rome;null;", rows(s, "SELECT address.city, name FROM Customers"));
			assertEquals("2:Alice;Bob;", rows(s, "SELECT name FROM Customers WHERE address.city IN ('Rome', 'Paris') ORDER BY name"));
			assertEquals("3:<Alice>;<Bob>;<Anna>;", rows(s, "SELECT BRACKET(name) FROM Customers ORDER BY id"));
		}
	}

	private static void readItems(String url) throws Exception {
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			assertEquals(250, Integer.parseInt(rows(s, "SELECT * FROM Items").split(":")[0]));
			assertEquals("240:", rows(s, "SELECT n FROM Items WHERE n >= 10").replaceAll(":.*", ":"));
			s.setMaxRows(7);
			assertEquals("7:", rows(s, "SELECT n FROM Items").replaceAll(":.*", ":"));
		}
		try (Connection c = DriverManager.getConnection(url + "MaxRows=5;"); Statement s = c.createStatement()) {
			assertEquals("5:249;248;247;", rows(s, "SELECT n FROM Items ORDER BY n DESC"));
			assertEquals("1:250;", rows(s, "SELECT COUNT(*) FROM Items"));
		}
	}

	@Test
	void eachConnectionKeepsItsOwnPageSize() throws Exception {
		try (Connection a = DriverManager.getConnection(CosmosHost.url("SQLEngineCacheSize=7;"));
				Connection b = DriverManager.getConnection(CosmosHost.url("SQLEngineCacheSize=9;"))) {
			QueryPlanner first = (QueryPlanner) ((cdata.jdbc.cosmosdb.CosmosDBConnection) a).engine.getExecutor();
			QueryPlanner second = (QueryPlanner) ((cdata.jdbc.cosmosdb.CosmosDBConnection) b).engine.getExecutor();
			assertEquals(7, first.getPageConfig().getPageSize());
			assertEquals(9, second.getPageConfig().getPageSize());
		}
	}
}
