package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import javax.net.ssl.X509KeyManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A client certificate made with keytool, loaded as SSLClientCert from its PFX (PFXFILE) and from a PEM key file
 * (PEMKEY_FILE), and parsed by the P7B certificate store.
 */
class CertificateStoreTest {
	private static final String SUBJECT = "CN=Test Client,O=DortaVio,C=US";
	private static final String PASSWORD = "secret123";

	@TempDir
	static Path dir;
	static File pfx;
	static X509Certificate cert;

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, cmd, 1, args.length);
		TestCommands.run(dir.toFile(), cmd);
	}

	@BeforeAll
	static void makeCertificate() throws Exception {
		pfx = dir.resolve("client.pfx").toFile();
		File pem = dir.resolve("client.pem").toFile();
		keytool("-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
			"-dname", "CN=Test Client, O=DortaVio, C=US", "-storetype", "PKCS12", "-keystore", pfx.getPath(),
			"-storepass", PASSWORD, "-keypass", PASSWORD);
		keytool("-exportcert", "-rfc", "-alias", "client", "-keystore", pfx.getPath(), "-storepass", PASSWORD,
			"-file", pem.getPath());
		cert = (X509Certificate) CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(pem.toPath())));
	}

	/** The client key manager as an HTTPS request makes it from its SSLClientCert* settings. */
	private static X509KeyManager clientKeys(String settings) {
		HttpRequestMessage m = new HttpRequestMessage(settings);
		return (X509KeyManager) SocketEngine.loadKeyManagers(m.getSslClientCertType(), m.getSslClientCert(),
			m.getSslClientCertPassword(), m.getSslClientCertSubject())[0];
	}

	private static void assertClientKey(X509KeyManager km) {
		String alias = km.chooseClientAlias(new String[] {"RSA"}, null, null);
		assertEquals(SUBJECT, km.getCertificateChain(alias)[0].getSubjectX500Principal().getName());
		assertEquals("RSA", km.getPrivateKey(alias).getAlgorithm());
	}

	@Test
	void pfxFileGivesTheClientKeyAndCertificate() throws Exception {
		String pfxSettings = "SSLClientCert=" + pfx.getPath() + ";SSLClientCertType=PFXFILE;SSLClientCertPassword=" + PASSWORD;
		// "*" (the default) takes any certificate, else part of the subject selects one.
		assertClientKey(clientKeys(pfxSettings));
		assertClientKey(clientKeys(pfxSettings + ";SSLClientCertSubject=Test Client"));
		// The PFX structure itself (RFC 7292): version 3, authenticated safe of type data.
		Pfx parsed = new Pfx();
		parsed.decode(Files.readAllBytes(pfx.toPath()));
		assertEquals(3, parsed.version.value);
		assertEquals("1.2.840.113549.1.7.1", parsed.authSafe.contentType.value);
	}

	@Test
	void pemKeyFileGivesTheClientKeyAndCertificate() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new ByteArrayInputStream(Files.readAllBytes(pfx.toPath())), PASSWORD.toCharArray());
		String key = "-----BEGIN PRIVATE KEY-----\n"
			+ Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(ks.getKey("client", PASSWORD.toCharArray()).getEncoded())
			+ "\n-----END PRIVATE KEY-----\n";
		File pem = dir.resolve("client-key.pem").toFile();
		Files.write(pem.toPath(), (key + new String(Files.readAllBytes(dir.resolve("client.pem")), StandardCharsets.US_ASCII))
			.getBytes(StandardCharsets.US_ASCII));
		assertClientKey(clientKeys("SSLClientCert=" + pem.getPath() + ";SSLClientCertType=PEMKEY_FILE"));
	}

	@Test
	void p7bStoreParsesTheCertificate() throws Exception {
		File p7b = dir.resolve("client.p7b").toFile();
		Files.write(p7b.toPath(), CertificateFactory.getInstance("X.509")
			.generateCertPath(Collections.singletonList(cert)).getEncoded("PKCS7"));
		Pkcs7CertificateLoader store = new Pkcs7CertificateLoader();
		// Mode 11: the content is the name of the file.
		store.loadData(11, p7b.getPath().getBytes(StandardCharsets.UTF_8), "");
		CertificateInfo info = store.findCertificate("Test Client", null);
		assertTrue(info.subject.contains("CN=Test Client"), info.subject);
		assertEquals(info.subject, info.issuer); // self-signed
		assertEquals(cert.getSerialNumber().toString(16).toUpperCase(), info.serialNumber);
		assertEquals("RSA", info.publicKeyAlgorithm);
		assertEquals(2048, info.publicKeyLength);
		StringBuilder sha1 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) sha1.append(String.format("%02x", b & 0xff));
		assertEquals(sha1.toString(), info.thumbprintSHA1.toLowerCase());
		assertEquals(cert, info.getCertificate());
	}
}
