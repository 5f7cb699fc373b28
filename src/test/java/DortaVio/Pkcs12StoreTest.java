package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project's own PKCS#12 reader (Pkcs12Store) on stores made by keytool: the default one (PBES2 with
 * AES-256 and HMAC-SHA256) and the legacy one (PBE with SHA1 and 3DES for the key, RC2-40 for the certificates).
 */
class Pkcs12StoreTest {
	private static final String PASSWORD = "secret123";

	@TempDir
	Path dir;

	private File store(String name, boolean legacy) throws Exception {
		File pfx = dir.resolve(name).toFile();
		String tool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		TestCommands.run(dir.toFile(), tool, legacy ? "-J-Dkeystore.pkcs12.legacy" : "-J-Dx=1", "-genkeypair",
			"-alias", "client", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
			"-dname", "CN=Store Test, O=DortaVio, C=US", "-storetype", "PKCS12", "-keystore", pfx.getPath(),
			"-storepass", PASSWORD, "-keypass", PASSWORD);
		return pfx;
	}

	private void assertSameAsTheJdk(File pfx) throws Exception {
		byte[] data = Files.readAllBytes(pfx.toPath());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new ByteArrayInputStream(data), PASSWORD.toCharArray());

		Pkcs12Store store = new Pkcs12Store();
		store.load(data, PASSWORD);
		assertEquals(1, store.certificates.size());
		assertEquals("client", store.certAliases.get(0));
		assertEquals(ks.getCertificate("client"), ((DigestSource) store.certificates.get(0)).certificate);
		assertEquals(1, store.keys.size());
		String pem = (String) store.getKeyByLocalId((String) store.certLocalIds.get(0));
		String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		assertArrayEquals(ks.getKey("client", PASSWORD.toCharArray()).getEncoded(),
			Base64.getDecoder().decode(body.getBytes(StandardCharsets.US_ASCII)));
	}

	@Test
	void readsTheDefaultStore() throws Exception {
		assertSameAsTheJdk(store("default.pfx", false));
	}

	@Test
	void readsTheLegacyStore() throws Exception {
		assertSameAsTheJdk(store("legacy.pfx", true));
	}

	@Test
	void bagOfUnknownTypeIsRefused() {
		// SEQUENCE { OID 1.2.3.4, [0] { OCTET STRING 00 } }
		byte[] bag = {0x30, 0x0a, 0x06, 0x03, 0x2a, 0x03, 0x04, (byte) 0xa0, 0x03, 0x04, 0x01, 0x00};
		assertThrows(CipherException.class, () -> new ContentDataParser().decode(bag, 0));
	}
}
