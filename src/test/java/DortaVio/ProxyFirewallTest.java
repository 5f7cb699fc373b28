package DortaVio;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The driver's REST calls reach the Cosmos DB server through an HTTP proxy with Basic authentication
 * (tinyproxy, HTTP CONNECT) and through a SOCKS5 firewall (danted), and a pinned certificate that is
 * not the server's is refused; plain HTTP reaches a server started without TLS.
 */
class ProxyFirewallTest {
	@TempDir
	static File dir;
	private static String cosmos;
	private static int proxyPort;
	private static int socksPort;
	private static Process tinyproxy;
	private static Process danted;

	@BeforeAll
	static void start() throws Exception {
		Class.forName("cdata.jdbc.cosmosdb.CosmosDBDriver");
		String endpoint = CosmosHost.endpoint();
		cosmos = "127.0.0.1:" + endpoint.substring(endpoint.lastIndexOf(':') + 1);
		proxyPort = freePort();
		socksPort = freePort();
		write("tinyproxy.conf", "Port " + proxyPort + "\nListen 127.0.0.1\nAllow 127.0.0.1\nBasicAuth scott tiger\n"
				+ "ConnectPort " + cosmos.substring(10) + "\nLogLevel Connect\nLogFile \"" + new File(dir, "tinyproxy.log") + "\"\n");
		write("danted.conf", "logoutput: " + new File(dir, "danted.log") + "\ninternal: 127.0.0.1 port = " + socksPort
				+ "\nexternal: 127.0.0.1\nsocksmethod: none\nclientmethod: none\n"
				+ "client pass { from: 127.0.0.0/8 to: 0.0.0.0/0 }\nsocks pass { from: 127.0.0.0/8 to: 0.0.0.0/0 log: connect }\n");
		tinyproxy = listening(new ProcessBuilder("tinyproxy", "-d", "-c", new File(dir, "tinyproxy.conf").getPath()), proxyPort);
		danted = listening(new ProcessBuilder(new File("/usr/sbin/danted").canExecute() ? "/usr/sbin/danted" : "danted", "-f", new File(dir, "danted.conf").getPath(),
				"-p", new File(dir, "danted.pid").getPath()), socksPort);
	}

	@AfterAll
	static void stop() {
		for (Process p : new Process[] {tinyproxy, danted}) {
			if (p != null) p.destroy();
		}
	}

	@Test
	void httpsGoesThroughTheHttpProxyWithBasicAuthentication() throws Exception {
		assertTablesListed("ProxyServer=127.0.0.1;ProxyPort=" + proxyPort + ";ProxyAuthScheme=BASIC;ProxyUser=scott;ProxyPassword=tiger;");
		assertTrue(log("tinyproxy.log").contains("CONNECT " + cosmos + " HTTP/1.1"), log("tinyproxy.log"));
	}

	@Test
	void httpsGoesThroughTheSocks5Firewall() throws Exception {
		assertTablesListed("FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallPort=" + socksPort + ";");
		assertTrue(log("danted.log").contains("tcp/connect") && log("danted.log").contains(cosmos.replace(':', '.')), log("danted.log"));
	}

	@Test
	void aPinnedCertificateThatIsNotTheServersIsRefused() throws Exception {
		SQLException e = assertThrows(SQLException.class,
				() -> assertTablesListed("SSLServerCert=0123456789abcdef0123456789abcdef01234567;"));
		assertTrue(e.getMessage().contains("The server certificate was rejected"), e.getMessage());
	}

	@Test
	void plainHttpReachesAServerWithoutTls() throws Exception {
		int port = freePort();
		Process plain = listening(new ProcessBuilder("node", "stubs/cosmos-server.js", "--host", "127.0.0.1", "-p", String.valueOf(port), "--no-ssl"), port);
		try {
			String endpoint = "http://127.0.0.1:" + port;
			post(endpoint + "/dbs", "{\"id\":\"plain\"}");
			post(endpoint + "/dbs/plain/colls", "{\"id\":\"Notes\",\"partitionKey\":{\"paths\":[\"/id\"],\"kind\":\"Hash\"}}");
			try (Connection c = DriverManager.getConnection("jdbc:cosmosdb:AccountEndpoint=" + endpoint + ";AccountKey=" + CosmosHost.KEY + ";Database=plain;");
					ResultSet rs = c.getMetaData().getTables(null, null, "Notes", null)) {
				assertTrue(rs.next(), "the collection is not listed");
			}
		} finally {
			plain.destroy();
		}
	}

	private static void post(String url, String body) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("x-ms-version", "2018-12-31");
		c.setRequestProperty("Authorization", "test");
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		assertTrue(c.getResponseCode() < 300, url + ": HTTP " + c.getResponseCode());
	}

	private static void assertTablesListed(String props) throws Exception {
		try (Connection c = DriverManager.getConnection(CosmosHost.url(props));
				ResultSet rs = c.getMetaData().getTables(null, null, "%", null)) {
			assertTrue(rs.next(), "no collections listed");
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void write(String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String log(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Starts the server and waits until it listens on the port; fails when it exits or does not listen in 10 s. */
	private static Process listening(ProcessBuilder pb, int port) throws Exception {
		Process p = pb.redirectErrorStream(true).redirectOutput(new File(dir, new File(pb.command().get(0)).getName() + ".out")).start();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			if (!p.isAlive()) {
				throw new AssertionError(pb.command() + " exited: " + log(new File(pb.command().get(0)).getName() + ".out"));
			}
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", port), 500);
				return p;
			} catch (java.io.IOException notYet) {
				// not listening yet
			}
		}
		p.destroy();
		throw new AssertionError(pb.command() + " does not listen on port " + port);
	}
}
