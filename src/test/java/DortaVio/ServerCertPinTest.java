package DortaVio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;

/**
 * SslCertHandler (used by TcpConnection) accepts the server certificate of the Cosmos host when the accepted
 * certificate is its SHA-1 thumbprint written with colons, and refuses it for another thumbprint.
 */
class ServerCertPinTest {
	@Test
	void thumbprintPinsTheServerCertificate() throws Exception {
		URL url = new URL(CosmosHost.endpoint());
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
		byte[] der;
		try (SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket(url.getHost(), url.getPort())) {
			der = s.getSession().getPeerCertificates()[0].getEncoded();
		}
		String sha1 = ThumbprintFormatter.format("SHA1", der).replaceAll("(..)(?!$)", "$1:");
		assertTrue(SslCertHandler.verifyCertificate(sha1.toUpperCase(), null, der, false));
		assertFalse(SslCertHandler.verifyCertificate(ThumbprintFormatter.format("SHA1", new byte[] {1}), null, der, false));
	}

	/** The SSH tunnel takes the server's host key only when it has the configured fingerprint (or "*"). */
	@Test
	void sshHostKeyNeedsItsFingerprint() {
		SshSession ssh = new SshSession();
		boolean[] accepted = {true};
		ssh.verify(new byte[0], "aa:bb", "", "", "", "", accepted);
		assertFalse(accepted[0]);
		ssh.setFingerprint("AA:BB");
		ssh.verify(new byte[0], "aa:bb", "", "", "", "", accepted);
		assertTrue(accepted[0]);
	}
}
