package DortaVio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The Cosmos DB server of the tests (the npm package @vercel/cosmosdb-server under stubs/), started once
 * on a free port of 127.0.0.1 over HTTPS, with a database "shop" that holds the collections Customers and Orders,
 * the stored procedure greet(name) of Customers and its user-defined function half(p).
 */
final class CosmosHost {
	static final String KEY = "C2y6yDjf5/R+ob0N8A7Cgv30VRDJIWEHLM+4QDU9DE2nQ9nDuVTqobD4b8mGGyPMbIZnqyMsEcaGQy67XIw/Jw==";
	private static String endpoint;

	private CosmosHost() {
	}

	/** The JDBC URL of the database "shop" on the server, with the given properties added. */
	static synchronized String url(String extra) throws Exception {
		if (endpoint == null) {
			start();
		}
		return "jdbc:cosmosdb:AccountEndpoint=" + endpoint + ";AccountKey=" + KEY + ";Database=shop;SSLServerCert=*;" + extra;
	}

	static synchronized String endpoint() throws Exception {
		url("");
		return endpoint;
	}

	private static void start() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		final Process server = new ProcessBuilder("node", "stubs/cosmos-server.js", "--host", "127.0.0.1", "-p", String.valueOf(port))
				.redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		for (String line; !(line = out.readLine()).startsWith("Ready");) {
			// the server prints "Ready to accept HTTPS connections" when it listens
		}
		endpoint = "https://127.0.0.1:" + port;
		post("/dbs", "{\"id\":\"shop\"}", null);
		collection("Customers",
				"{\"id\":\"1\",\"name\":\"Alice\",\"age\":30,\"address\":{\"city\":\"Paris\"},\"tags\":[\"a\",\"b\"]}",
				"{\"id\":\"2\",\"name\":\"Bob\",\"age\":25,\"address\":{\"city\":\"Rome\"}}",
				"{\"id\":\"3\",\"name\":\"Anna\",\"age\":41}");
		collection("Orders",
				"{\"id\":\"o1\",\"customer\":\"1\",\"total\":10.5}",
				"{\"id\":\"o2\",\"customer\":\"1\",\"total\":4}",
				"{\"id\":\"o3\",\"customer\":\"2\",\"total\":7}");
		post("/dbs/shop/colls/Customers/sprocs", "{\"id\":\"greet\",\"body\":\"function greet(name) { getContext().getResponse()"
				+ ".setBody({ greeting: 'Hello, ' + name, length: name.length }); }\"}", null);
		post("/dbs/shop/colls/Customers/udfs", "{\"id\":\"half\",\"body\":\"function half(p) { return p / 2; }\"}", null);
	}

	private static void collection(String name, String... docs) throws Exception {
		post("/dbs/shop/colls", "{\"id\":\"" + name + "\",\"partitionKey\":{\"paths\":[\"/id\"],\"kind\":\"Hash\"}}", null);
		for (String doc : docs) {
			String id = doc.substring(7, doc.indexOf('"', 7));
			post("/dbs/shop/colls/" + name + "/docs", doc, "[\"" + id + "\"]");
		}
	}

	/** The values of a column of a result, in order. */
	static java.util.List<String> column(java.sql.ResultSet rs, String name) throws java.sql.SQLException {
		java.util.List<String> values = new java.util.ArrayList<String>();
		while (rs.next()) {
			values.add(rs.getString(name));
		}
		return values;
	}

	/** Sends a document to the server as the tests set it up (the server does not check the signature). */
	static void post(String path, String body, String partitionKey) throws Exception {
		send("POST", path, body, partitionKey);
	}

	/** Deletes a resource (a database, a collection) that a test set up for itself. */
	static void delete(String path) throws Exception {
		send("DELETE", path, null, null);
	}

	private static void send(String method, String path, String body, String partitionKey) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(endpoint + path).openConnection();
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new TrustManager[] {new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		}}, null);
		c.setSSLSocketFactory(ssl.getSocketFactory());
		c.setHostnameVerifier((host, session) -> true);
		c.setRequestMethod(method);
		c.setRequestProperty("Content-Type", "application/json");
		c.setRequestProperty("x-ms-version", "2018-12-31");
		c.setRequestProperty("Authorization", "test");
		if (partitionKey != null) {
			c.setRequestProperty("x-ms-documentdb-partitionkey", partitionKey);
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		if (c.getResponseCode() >= 300 && c.getResponseCode() != HttpURLConnection.HTTP_CONFLICT) {
			throw new IllegalStateException(path + ": HTTP " + c.getResponseCode());
		}
	}
}
