package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * The driver's HTTPS client presents the client certificate of SSLClientCert (PFXFILE, JKSFILE, PEMKEY_FILE made with
 * keytool, and PEM keys that openssl encrypted with SSLClientCertPassword: PKCS#8 and OpenSSL's DEK-Info form) to a
 * server that requires one; without a certificate or with a wrong password it reports the failure.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClientCertificateTest {
	private static final String PASSWORD = "secret123";
	private static final String SUBJECT = "CN=Shop Client,O=DortaVio,C=US";
	@TempDir
	static File dir;
	private static HttpsServer server;
	private static volatile String peer;

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, cmd, 1, args.length);
		TestCommands.run(dir, cmd);
	}

	private static KeyStore load(String name, String type) throws Exception {
		KeyStore ks = KeyStore.getInstance(type);
		try (InputStream in = new FileInputStream(new File(dir, name))) {
			ks.load(in, PASSWORD.toCharArray());
		}
		return ks;
	}

	private static String pem(String label, byte[] der) {
		return "-----BEGIN " + label + "-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
				+ "\n-----END " + label + "-----\n";
	}

	@BeforeAll
	static void start() throws Exception {
		Class.forName("cdata.jdbc.cosmosdb.CosmosDBDriver");
		for (String[] k : new String[][] {{"server", "CN=localhost"}, {"client", "CN=Shop Client, O=DortaVio, C=US"}}) {
			keytool("-genkeypair", "-alias", k[0], "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", k[1],
					"-storetype", "PKCS12", "-keystore", k[0] + ".p12", "-storepass", PASSWORD, "-keypass", PASSWORD);
		}
		keytool("-importkeystore", "-srckeystore", "client.p12", "-srcstoretype", "PKCS12", "-srcstorepass", PASSWORD,
				"-destkeystore", "client.jks", "-deststoretype", "JKS", "-deststorepass", PASSWORD, "-destkeypass", PASSWORD);
		KeyStore client = load("client.p12", "PKCS12");
		X509Certificate cert = (X509Certificate) client.getCertificate("client");
		Files.write(new File(dir, "client.pem").toPath(), (pem("PRIVATE KEY", client.getKey("client", PASSWORD.toCharArray())
				.getEncoded()) + pem("CERTIFICATE", cert.getEncoded())).getBytes(StandardCharsets.US_ASCII));

		// the same key encrypted with the password by openssl: PKCS#8 (PBES2) and OpenSSL's own form (DEK-Info)
		TestCommands.run(dir, "openssl", "pkcs8", "-topk8", "-v2", "aes-256-cbc", "-passout", "pass:" + PASSWORD, "-in", "client.pem", "-out", "client.enc8.pem");
		TestCommands.run(dir, "openssl", "rsa", "-traditional", "-aes256", "-passout", "pass:" + PASSWORD, "-in", "client.pem", "-out", "client.encold.pem");
		for (String name : new String[] {"client.enc8.pem", "client.encold.pem"}) {
			Files.write(new File(dir, name).toPath(), pem("CERTIFICATE", cert.getEncoded()).getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND);
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("client", cert);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load("server.p12", "PKCS12"), PASSWORD.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx) {
			@Override
			public void configure(HttpsParameters p) {
				SSLParameters sp = ctx.getDefaultSSLParameters();
				sp.setNeedClientAuth(true);
				p.setSSLParameters(sp);
			}
		});
		server.createContext("/", ex -> {
			peer = ((X509Certificate) ((HttpsExchange) ex).getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
			byte[] body = ("/dbs".equals(ex.getRequestURI().getPath()) ? "{\"Databases\":[{\"id\":\"shop\",\"_rid\":\"AAAA\"}]}"
					: "{\"DocumentCollections\":[]}").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static String databases(String props) throws Exception {
		peer = null;
		String url = "jdbc:cosmosdb:AccountEndpoint=https://127.0.0.1:" + server.getAddress().getPort() + ";AccountKey="
				+ CosmosHost.KEY + ";SSLServerCert=*;" + props;
		try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.getMetaData().getSchemas()) {
			StringBuilder names = new StringBuilder();
			while (rs.next()) names.append(rs.getString(1));
			return names.toString();
		}
	}

	@Test
	void theClientCertificateOfEachStoreTypeIsPresented() throws Exception {
		for (String store : new String[] {"PFXFILE;SSLClientCert=client.p12", "JKSFILE;SSLClientCert=client.jks",
				"PEMKEY_FILE;SSLClientCert=client.pem", "PEMKEY_FILE;SSLClientCert=client.enc8.pem", "PEMKEY_FILE;SSLClientCert=client.encold.pem"}) {
			String props = "SSLClientCertType=" + store.replace("client.", new File(dir, "client.").getPath())
					+ ";SSLClientCertPassword=" + PASSWORD + ";";
			assertEquals("shop", databases(props), props);
			assertEquals(SUBJECT, peer, props);
		}
	}

	@Test
	void withoutACertificateOrWithAWrongPasswordTheConnectionFails() throws Exception {
		SQLException none = assertThrows(SQLException.class, () -> databases(""));
		assertNull(peer);
		// the server's alert (certificate_required) or, when the server closed first, the driver's hint at SSLClientCert
		assertTrue(none.getMessage().contains("certificate"), none.getMessage());
		// after the PFX connection of the test above: its pooled connection is not reused with another password
		SQLException wrong = assertThrows(SQLException.class, () -> databases("SSLClientCertType=PFXFILE;SSLClientCert="
				+ new File(dir, "client.p12") + ";SSLClientCertPassword=wrong;"));
		assertTrue(wrong.getMessage().contains("Cannot load the client certificate"), wrong.getMessage());
		assertNull(peer);
	}
}
