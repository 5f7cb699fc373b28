package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Schema files (.rsd) in Location: GenerateSchemaFiles writes them, a later connection reads its tables from them; the Tables and Schema properties. */
class SchemaFilesTest {

	@Test
	void generatedFilesDefineTheTablesOfALaterConnection() throws Exception {
		File onStart = Files.createTempDirectory("onstart").toFile();
		DriverManager.getConnection(CosmosHost.url("GenerateSchemaFiles=OnStart;Location=" + onStart + ";")).close();
		assertTrue(new File(onStart, "Customers.rsd").isFile() && new File(onStart, "Orders.rsd").isFile());

		File onUse = Files.createTempDirectory("onuse").toFile();
		try (Connection c = DriverManager.getConnection(CosmosHost.url("GenerateSchemaFiles=OnUse;Location=" + onUse + ";"))) {
			assertEquals(0, onUse.list().length);
			assertEquals(3, CosmosHost.column(c.createStatement().executeQuery("SELECT id FROM Orders"), "id").size());
			assertEquals(Arrays.asList("Orders.rsd"), Arrays.asList(onUse.list()));
		}

		// the later connection follows the file: the column edited out of it is gone, the rows are read through the file's GET
		Path customers = new File(onStart, "Customers.rsd").toPath();
		String schema = new String(Files.readAllBytes(customers), StandardCharsets.UTF_8);
		assertTrue(schema.contains("<rsb:push op=\"cosmosdbadoMultiThreadSelect\"/>"), schema);
		Files.write(customers, schema.replaceAll("    <attr name=\"age\"[^\n]*\n", "").getBytes(StandardCharsets.UTF_8));
		try (Connection c = DriverManager.getConnection(CosmosHost.url("Location=" + onStart + ";"))) {
			List<String> columns = CosmosHost.column(c.getMetaData().getColumns(null, null, "Customers", null), "COLUMN_NAME");
			assertTrue(columns.contains("name") && !columns.contains("age"), columns.toString());
			assertEquals(Arrays.asList("Alice", "Anna", "Bob"), CosmosHost.column(c.createStatement().executeQuery("SELECT name FROM Customers ORDER BY name"), "name"));
		}
	}

	@Test
	void tablesAndSchemaRestrictTheListing() throws Exception {
		String[][] cases = {{"Schema=shop;Tables=Customers;", "[Customers]"}, {"Tables=shop.Orders;", "[Orders]"}, {"Schema=other;", "[]"}};
		for (String[] c : cases) {
			try (Connection conn = DriverManager.getConnection(CosmosHost.url(c[0]))) {
				assertEquals(c[1], CosmosHost.column(conn.getMetaData().getTables(null, null, "%", null), "TABLE_NAME").toString(), c[0]);
			}
		}
	}
}
