package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The stored procedure greet(name) of Customers through the driver, as the procedure Customers_greet. */
class StoredProcedureTest {

	/** The columns and values of the one row of a result, as "name=value;...". */
	private static String row(ResultSet rs) throws SQLException {
		assertTrue(rs.next());
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
			sb.append(rs.getMetaData().getColumnName(i)).append('=').append(rs.getString(i)).append(';');
		}
		assertFalse(rs.next());
		return sb.toString();
	}

	@Test
	void execAndCallReturnTheBodyOfTheProcedure() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			assertEquals("greeting=Hello, Bob;length=3;", row(s.executeQuery("EXEC Customers_greet @name = 'Bob', @partitionkey = '1'")));
			assertEquals("greeting=Hello, Al;length=2;", row(s.executeQuery("CALL Customers_greet('Al', '1')")));
			try (CallableStatement call = c.prepareCall("{call Customers_greet(?, ?)}")) {
				call.setString(1, "Eve");
				call.setString(2, "2");
				assertEquals("greeting=Hello, Eve;length=3;", row(call.executeQuery()));
			}
		}
	}

	@Test
	void aScalarBodyIsOneRow() throws Exception {
		String url = CosmosHost.url("Timeout=59;"); // a connection of its own: the procedures of the others are cached
		CosmosHost.post("/dbs/shop/colls/Orders/sprocs", "{\"id\":\"hello\",\"body\":\"function hello() { getContext().getResponse().setBody('Hello'); }\"}", null);
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			assertEquals("result=Hello;", row(s.executeQuery("EXEC Orders_hello @partitionkey = 'o1'")));
		}
	}

	@Test
	void procedureColumnsAreItsParameters() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url(""))) {
			ResultSet rs = c.getMetaData().getProcedureColumns(null, null, "Customers_greet", null);
			StringBuilder names = new StringBuilder();
			while (rs.next()) {
				names.append(rs.getString("COLUMN_NAME")).append(' ');
			}
			assertEquals("name partitionkey ", names.toString());
		}
	}

	@Test
	void readonlyAndMissingPartitionKeyAreRefused() throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url("Readonly=true;")); Statement s = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("EXEC Customers_greet @name = 'Bob', @partitionkey = '1'"));
			assertEquals("The read-only data source supports only SELECT queries.", e.getMessage());
		}
		try (Connection c = DriverManager.getConnection(CosmosHost.url("")); Statement s = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("EXEC Customers_greet @name = 'Bob'"));
			assertEquals("Partition key value parameter is required in order to execute the operation.", e.getMessage());
		}
	}
}
