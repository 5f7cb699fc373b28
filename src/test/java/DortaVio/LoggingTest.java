package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The connection's log file (Logfile, Verbosity, LogModules, MaxLogFileSize, MaxLogFileCount) against the Cosmos DB server. */
class LoggingTest {

	@TempDir
	Path dir;

	/** Runs SELECT * FROM Customers a number of times on a connection with the properties, and returns its log. */
	private String logOf(String file, String props, int queries) throws Exception {
		File log = dir.resolve(file).toFile();
		try (Connection c = DriverManager.getConnection(CosmosHost.url("ConnectOnOpen=true;Logfile=" + log + ";" + props))) {
			for (int i = 0; i < queries; i++) {
				try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT * FROM Customers")) {
					while (rs.next()) {
						// read the rows
					}
				}
			}
		}
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void eachVerbosityAddsItsMessages() throws Exception {
		// the first message of each level 1 to 5
		String[] firsts = { "[INFO|Connec] Opened CosmosDB connection", "[HTTP] GET /dbs HTTP/1.1", "[HTTP] x-ms-version: ",
				"[INFO|Connec] Executed connect: Success", "[EXEC|Orignl] Execute Query: [SELECT * FROM Customers]" };
		for (int verbosity = 1; verbosity <= 5; verbosity++) {
			String log = logOf("v" + verbosity + ".log", "Verbosity=" + verbosity + ";", 1);
			for (int level = 1; level <= 5; level++) {
				assertEquals(level <= verbosity, log.contains(firsts[level - 1]), "Verbosity " + verbosity + ": " + firsts[level - 1]);
			}
			assertFalse(log.contains(CosmosHost.KEY), "the account key is masked");
		}
	}

	@Test
	void logModulesLimitTheModules() throws Exception {
		String log = logOf("modules.log", "Verbosity=5;LogModules='EXEC;HTTP';", 1);
		assertTrue(log.contains("[EXEC|Orignl] Execute Query") && log.contains("[HTTP] GET /dbs"), log);
		assertFalse(log.contains("[INFO|") || log.contains("[SSL]") || log.contains("[META|"), log);
	}

	@Test
	void rotationKeepsMaxLogFileCountOldFiles() throws Exception {
		logOf("r.log", "Verbosity=3;MaxLogFileSize=1KB;MaxLogFileCount=2;", 3);
		String[] old = dir.toFile().list((d, n) -> n.startsWith("r_") && n.endsWith(".log"));
		assertEquals(2, old.length);
		assertTrue(dir.resolve("r.log").toFile().length() <= 1024);
	}
}
