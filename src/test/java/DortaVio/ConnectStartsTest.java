package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;

import cdata.jdbc.cosmosdb.CosmosDBConnection;
import cdata.jdbc.cosmosdb.CosmosDBConnectionPoolDataSource;
import cdata.jdbc.cosmosdb.CosmosDBDataSource;
import cdata.jdbc.cosmosdb.CosmosDBDataSourceObjectFactory;

/** The driver's starts besides the DriverManager URL, against the Cosmos DB server of the tests. */
class ConnectStartsTest {

	private static int customers(Connection c) throws SQLException {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT * FROM Customers")) {
			int n = 0;
			while (rs.next()) {
				n++;
			}
			return n;
		}
	}

	@Test
	void dataSourceConnectsToItsUrl() throws Exception {
		CosmosDBDataSource ds = new CosmosDBDataSource();
		ds.setURL(CosmosHost.url(""));
		try (Connection c = ds.getConnection()) {
			assertEquals(3, customers(c));
		}
		ds.setURL("jdbc:cosmosdb:AccountEndpoint=https://127.0.0.1:1;AccountKey=" + CosmosHost.KEY + ";SSLServerCert=*;ConnectOnOpen=true");
		SQLException e = assertThrows(SQLException.class, ds::getConnection);
		assertTrue(e.getMessage().contains("127.0.0.1:1"), e.getMessage());
	}

	@Test
	void pooledConnectionSendsACloseEvent() throws Exception {
		PooledConnection pc = new CosmosDBConnectionPoolDataSource(CosmosHost.url("")).getPooledConnection();
		List<ConnectionEvent> closed = new ArrayList<ConnectionEvent>();
		pc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent event) {
				closed.add(event);
			}

			public void connectionErrorOccurred(ConnectionEvent event) {
			}
		});
		Connection c = pc.getConnection();
		assertEquals(3, customers(c));
		c.close();
		assertEquals(1, closed.size());
		assertSame(pc, closed.get(0).getSource());
		assertEquals(3, customers(pc.getConnection()));
		pc.close();
	}

	@Test
	void jndiFactoryMakesTheDataSourceOfAReference() throws Exception {
		Reference ref = new Reference(DataSource.class.getName(), CosmosDBDataSourceObjectFactory.class.getName(), null);
		ref.add(new StringRefAddr("class", CosmosDBConnectionPoolDataSource.class.getName()));
		ref.add(new StringRefAddr("_url", CosmosHost.url("")));
		Object ds = new CosmosDBDataSourceObjectFactory().getObjectInstance(ref, null, null, null);
		assertTrue(ds instanceof CosmosDBConnectionPoolDataSource);
		try (Connection c = ((DataSource) ds).getConnection()) {
			assertEquals(3, customers(c));
		}
		Reference noUrl = new Reference(DataSource.class.getName());
		noUrl.add(new StringRefAddr("class", CosmosDBDataSource.class.getName()));
		Exception e = assertThrows(Exception.class, () -> new CosmosDBDataSourceObjectFactory().getObjectInstance(noUrl, null, null, null));
		assertEquals("Invalid url connection string of DataSource Reference.", e.getMessage());
	}

	@Test
	void poolReusesAClosedConnectionAndWaitsWhenFull() throws Exception {
		String url = CosmosHost.url("UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=1;");
		Connection first = DriverManager.getConnection(url);
		Object engine = ((CosmosDBConnection) first).engine;
		first.close();
		first.close();
		try (Connection again = DriverManager.getConnection(url)) {
			assertSame(engine, ((CosmosDBConnection) again).engine);
			assertEquals(3, customers(again));
			long start = System.currentTimeMillis();
			SQLException full = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
			assertTrue(System.currentTimeMillis() - start >= 1000);
			assertEquals("Timeout exceeded when opening pooled connection.", full.getMessage());
		}
	}

	@Test
	void pooledConnectionKeepsTheUrlOfItsRequest() throws Exception {
		String url = CosmosHost.url("UseConnectionPooling=true;");
		Properties info = new Properties();
		info.setProperty("Timeout", "30");
		try (Connection c = DriverManager.getConnection(url, info)) {
			assertEquals(url.substring("jdbc:cosmosdb:".length()), ((DortaVio.PooledConnection) ((CosmosDBConnection) c).engine).getUrl());
		}
	}
}
