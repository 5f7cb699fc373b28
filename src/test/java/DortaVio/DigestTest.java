package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** SHA-1 and SHA-256 through the sha1hash and sha2hash formatters, against the FIPS 180-2 examples. */
class DigestTest {
	private static final String ABC = "abc";
	private static final String TWO_BLOCKS = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq";

	@Test
	void sha1MatchesFips180() throws Exception {
		Sha1HashFormatter sha1 = new Sha1HashFormatter();
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1.format(ABC, new String[] {"false"}).toLowerCase());
		assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", sha1.format(TWO_BLOCKS, new String[] {"false"}).toLowerCase());
		// Base64 is the default output.
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", sha1.format(ABC, new String[0]));
	}

	@Test
	void sha256MatchesFips180() throws Exception {
		Sha2HashFunction sha2 = new Sha2HashFunction();
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
			sha2.format(ABC, new String[] {"SHA-256", "false"}).toLowerCase());
		assertEquals("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1",
			sha2.format(TWO_BLOCKS, new String[] {"", "false"}).toLowerCase());
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", sha2.format(ABC, new String[0]));
	}
}
