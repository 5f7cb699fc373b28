package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The driver registers itself with the DriverManager for jdbc:cosmosdb: URLs only, and lists its
 * connection properties. Skipped while the driver class is left out of the build.
 */
class DriverRegistrationTest {
	private static final String URL = "jdbc:cosmosdb:AccountEndpoint=https://127.0.0.1:3000/;AccountKey=a2V5;";

	private static void loadDriver() {
		try {
			Class.forName("cdata.jdbc.cosmosdb.CosmosDBDriver");
		} catch (ClassNotFoundException e) {
			Assumptions.assumeTrue(false, "the driver is not in the build yet");
		}
	}

	@Test
	void driverManagerFindsTheDriverForCosmosUrlsOnly() throws Exception {
		loadDriver();
		Driver driver = DriverManager.getDriver(URL);
		assertEquals("cdata.jdbc.cosmosdb.CosmosDBDriver", driver.getClass().getName());
		assertTrue(driver.acceptsURL("JDBC:COSMOSDB:AccountEndpoint=x"));
		assertFalse(driver.acceptsURL("jdbc:mysql://localhost/db"));
		assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:nosuchdriver:x"));
	}

	@Test
	void propertyInfoListsAccountEndpoint() throws Exception {
		loadDriver();
		Driver driver = DriverManager.getDriver(URL);
		DriverPropertyInfo[] info = driver.getPropertyInfo(URL, null);
		DriverPropertyInfo endpoint = null;
		for (DriverPropertyInfo p : info) {
			if ("AccountEndpoint".equalsIgnoreCase(p.name)) {
				endpoint = p;
			}
		}
		assertTrue(endpoint != null, "AccountEndpoint is listed");
		assertEquals("https://127.0.0.1:3000/", endpoint.value);
	}
}
