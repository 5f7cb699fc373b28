package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** Scripts of Location run by the script engine: a procedure (.rsb) with formatters, check and throw; a view (.rsd) that reshapes the rows of a select. */
class ScriptEngineTest {

	private static final String NS = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";

	private static String rows(ResultSet rs) throws SQLException {
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append(rs.getMetaData().getColumnName(i)).append('=').append(rs.getString(i)).append(';');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	void scriptsOfLocationRunThroughTheDriver() throws Exception {
		File dir = Files.createTempDirectory("scripts").toFile();
		Files.write(new File(dir, "Greeting.rsb").toPath(), (NS
				+ "<rsb:info title=\"Greeting\" desc=\"Greets someone.\">"
				+ "<attr name=\"greeting\" xs:type=\"string\"/><attr name=\"next\" xs:type=\"int\"/><attr name=\"tag\" xs:type=\"string\"/>"
				+ "<input name=\"name\"/><input name=\"count\" default=\"0\"/>"
				+ "</rsb:info>"
				+ "<rsb:check attr=\"_input.name\">"
				+ "<rsb:set item=\"out\" attr=\"greeting\" value=\"Hello, [_input.name | toupper | concat('!')]\"/>"
				+ "<rsb:set item=\"out\" attr=\"next\" value=\"[_input.count | add(1)]\"/>"
				+ "<rsb:set item=\"out\" attr=\"tag\" value=\"[_input.name | replace('o', '0') | insert(0, 'x-')]\"/>"
				+ "<rsb:push item=\"out\"/>"
				+ "</rsb:check>"
				+ "<rsb:else><rsb:throw code=\"NoName\" desc=\"A name is required.\"/></rsb:else>"
				+ "</rsb:script>").getBytes(StandardCharsets.UTF_8));
		try (Connection c = DriverManager.getConnection(CosmosHost.url("GenerateSchemaFiles=OnStart;Location=" + dir + ";")); Statement s = c.createStatement()) {
			// a view made of the generated Customers.rsd: GET only, each row of the select reshaped by rsb:set
			String customers = new String(Files.readAllBytes(new File(dir, "Customers.rsd").toPath()), StandardCharsets.UTF_8);
			String view = customers.replace("title=\"Customers\"", "title=\"V\"").replaceAll("(?s)\\s*<rsb:script method=\"(POST|MERGE|DELETE)\">.*?</rsb:script>", "")
					.replace("<rsb:push op=\"cosmosdbadoMultiThreadSelect\"/>", "<rsb:call op=\"cosmosdbadoMultiThreadSelect\"><rsb:set attr=\"name\" value=\"[name | toupper]-[age | add(1)]\"/><rsb:push/></rsb:call>");
			assertFalse(view.contains("POST"), view);
			Files.write(new File(dir, "V.rsd").toPath(), view.getBytes(StandardCharsets.UTF_8));
			assertEquals("id=1;name=ALICE-31;\nid=2;name=BOB-26;\nid=3;name=ANNA-42;\n", rows(s.executeQuery("SELECT id, name FROM V ORDER BY id")));

			assertEquals("greeting=Hello, BOB!;next=3;tag=x-b0b;\n", rows(s.executeQuery("EXEC Greeting @name='bob', @count='2'")));
			SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("EXEC Greeting @count='2'"));
			assertTrue(e.getMessage().contains("A name is required."), e.getMessage());
			// the system scripts' core operations are registered
			s.executeQuery("SELECT * FROM sys_indexes WHERE TableName = 'Customers'").close();
			s.execute("EXEC sys_clearmetadatacache");
		}
	}
}
