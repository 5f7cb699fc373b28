package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** The program's command line as the jar starts it: version, build and node id, and -license against the licence server's stand-in. */
class CommandLineTest {
	private static String run(String input, String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "cdata.jdbc.cosmosdb.CosmosDBDriverMain";
		System.arraycopy(args, 0, cmd, 4, args.length);
		return runProcess(cmd, input);
	}

	private static String runProcess(String[] cmd, String input) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		try (OutputStream os = p.getOutputStream()) {
			if (input != null) os.write(input.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		p.waitFor();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void versionBuildAndNodeId() throws Exception {
		assertTrue(run(null, "-version").contains("(Build: 20.0.7662.0)"));
		String build = run(null, "-build");
		assertTrue(build.startsWith("7662") && build.contains("SKU: EHF"), build);
		String node = run(null, "-nodeid");
		assertTrue(node.contains("NodeId: " + LicenseManager.LIC_GETNODEID(LicenseManager.LIC_GETHOSTNAME())), node);
	}

	@Test
	void licenseInstallIsRefusedByTheLicenseServer() throws Exception {
		File script = new File("stubs/license-server.js");
		Process server = new ProcessBuilder("node", script.getPath()).redirectErrorStream(true).start();
		try {
			String first = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
			String port = first.substring("listening ".length()).trim();
			String[] cmd = { new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dcdata.jdbc.cosmosdb.licenseServer=http://127.0.0.1:" + port + "/activate",
				"-cp", System.getProperty("java.class.path"), "cdata.jdbc.cosmosdb.CosmosDBDriverMain", "-license" };
			String out = runProcess(cmd, "Jane Doe\njane@example.com\nTRIAL\n");
			assertTrue(out.contains("The license server refused the installation (HTTP 403)"), out);
			assertEquals("No license installed.", LicenseManager.getLicenseDesc());
		} finally {
			server.destroy();
		}
	}

	@Test
	void activateLicenseProcedureIsRefusedByTheLicenseServer() throws Exception {
		Process server = new ProcessBuilder("node", "stubs/license-server.js").redirectErrorStream(true).start();
		String old = System.getProperty(cdata.jdbc.cosmosdb.cosmosdb2020LicenseInstaller.SERVER_PROPERTY);
		File dir = Files.createTempDirectory("lic").toFile();
		File lic = new File(dir, "cosmosdb.lic");
		try (Connection c = DriverManager.getConnection(CosmosHost.url(""))) {
			String first = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
			System.setProperty(cdata.jdbc.cosmosdb.cosmosdb2020LicenseInstaller.SERVER_PROPERTY,
				"http://127.0.0.1:" + first.substring("listening ".length()).trim() + "/activate");
			SQLException e = assertThrows(SQLException.class, () -> c.createStatement().execute(
				"EXEC sys_activatelicense @ProductKey='XXXX-XXXX', @FileLocation='" + lic.getPath() + "'"));
			assertTrue(e.getMessage().contains("The license server refused the installation (HTTP 403): Activation refused"), e.getMessage());
			assertFalse(lic.exists());
		} finally {
			if (old == null) System.clearProperty(cdata.jdbc.cosmosdb.cosmosdb2020LicenseInstaller.SERVER_PROPERTY);
			else System.setProperty(cdata.jdbc.cosmosdb.cosmosdb2020LicenseInstaller.SERVER_PROPERTY, old);
			server.destroy();
			dir.delete();
		}
	}

	@Test
	void daemonTestsItsConnectionAndNeedsALicense() throws Exception {
		String connection = CosmosHost.url("").substring("jdbc:cosmosdb:".length());
		String out = run(null, "-d", "shop", "-u", "root", "-p", "pw", "-P", "0", "-c", connection);
		assertTrue(out.contains("Connection test successful.") && out.contains("Error: Could not find a valid license"), out);
		out = run(null, "-d", "shop", "-u", "root", "-p", "pw", "-P", "0", "-c", connection.replaceFirst("127.0.0.1:\\d+", "127.0.0.1:1") + "ConnectOnOpen=true;");
		assertTrue(out.contains("Error: Error sending the request to 127.0.0.1:1") && !out.contains("Connection test successful."), out);
	}
}
