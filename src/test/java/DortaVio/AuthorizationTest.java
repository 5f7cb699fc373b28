package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.DriverManager;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/** The Authorization, x-ms-date, x-ms-version and x-ms-consistency-level headers of the driver's REST calls. */
class AuthorizationTest {

	@Test
	void masterKeySignatureMatchesThePublishedExample() throws Exception {
		// The inputs of the example in "Access control on Cosmos DB resources". The key as quoted (68 characters, 51 bytes, where
		// an account key has 88 and 64) does not give the printed sig c09PEVJr...; the value below is Python's hmac/hashlib over
		// "get\ndbs\ndbs/ToDoList\nthu, 27 apr 2017 00:51:12 gmt\n\n" (verb, type and date lowercased, the link as given).
		// The docs print the escapes in lowercase hex, URLEncoder in uppercase: both decode the same.
		SqlTranslator op = new TestConnectionOperation();
		op.dateHeader = "Thu, 27 Apr 2017 00:51:12 GMT";
		assertEquals("type%3Dmaster%26ver%3D1.0%26sig%3DKvBM8vONofkv3yKm%2F8zD9MEGlbu6jjHDJBp4E9c2ZZI%3D",
				op.generateAuthToken("GET", "dbs/ToDoList", "dbs", "dsZQi3KtZmCv1ljt3VNWNm7sQUF1y5rJfC6kv5JiwvW0EndXdDku/dkKBp8/ufDToSxL"));
	}

	@Test
	void connectSendsTheTokenDateVersionAndConsistencyLevel() throws Exception {
		File dir = Files.createTempDirectory("auth").toFile();
		TestCommands.run(dir, "keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "host", "-dname", "CN=127.0.0.1",
				"-keystore", "host.p12", "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret", "-validity", "2");
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(new File(dir, "host.p12")), "secret".toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		final Headers[] seen = new Headers[1];
		server.createContext("/dbs", exchange -> {
			seen[0] = exchange.getRequestHeaders();
			byte[] body = "{\"Databases\":[{\"id\":\"shop\",\"_rid\":\"AAAA\"}]}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "jdbc:cosmosdb:AccountEndpoint=https://127.0.0.1:" + server.getAddress().getPort()
					+ ";Database=shop;SSLServerCert=*;ConnectOnOpen=true;ConsistencyLevel=Eventual;AccountKey=";
			DriverManager.getConnection(url + CosmosHost.KEY).close();
			String date = seen[0].getFirst("x-ms-date");
			DateTimeFormatter.RFC_1123_DATE_TIME.parse(date);
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(Base64.getDecoder().decode(CosmosHost.KEY), "HmacSHA256"));
			String sig = Base64.getEncoder().encodeToString(mac.doFinal(
					("get\ndbs\n\n" + date.toLowerCase(Locale.ROOT) + "\n\n").getBytes(StandardCharsets.UTF_8)));
			assertEquals(URLEncoder.encode("type=master&ver=1.0&sig=" + sig, "UTF-8"), seen[0].getFirst("Authorization"));
			assertEquals("2018-12-31", seen[0].getFirst("x-ms-version"));
			assertEquals("Eventual", seen[0].getFirst("x-ms-consistency-level"));

			String resourceToken = "type=resource&ver=1.0&sig=Zm9v+YmFy/cQ==";
			DriverManager.getConnection(url + resourceToken + ";TokenType=resource").close();
			assertEquals(URLEncoder.encode(resourceToken, "UTF-8"), seen[0].getFirst("Authorization"));
		} finally {
			server.stop(0);
		}
	}
}
