package DortaVio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;

/** SslConnection enables the cipher suites of at least the minimum strength. */
class SslCipherSuitesTest {
	@Test
	void minimumStrengthKeepsTheTls13Suites() throws Exception {
		SslConnection tls = new SslConnection(null, new Object());
		tls.sslSocket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
		tls.setMinStrength(128);
		tls.applyCipherSuites(true);
		List<String> enabled = Arrays.asList(tls.sslSocket.getEnabledCipherSuites());
		assertTrue(enabled.contains("TLS_AES_256_GCM_SHA384"), enabled.toString());
		assertTrue(enabled.contains("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"), enabled.toString());
	}
}
