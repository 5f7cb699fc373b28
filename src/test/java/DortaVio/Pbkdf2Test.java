package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** PBKDF2-HMAC-SHA1 of the PBES2 key stores and of zip AES, against RFC 6070. */
class Pbkdf2Test {
	// password, salt, iterations, derived key
	private static final Object[][] RFC6070 = {
		{"password", "salt", 1, "0c60c80f961f0e71f3a9b524af6012062fe037a6"},
		{"password", "salt", 2, "ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957"},
		{"password", "salt", 4096, "4b007901b765489abead49d926f721d065a429c1"},
		{"passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, "3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038"},
		{"pass\0word", "sa\0lt", 4096, "56fa6aa75548099dcc37d7f03425e0c3"}};

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	private static byte[] bytes(Object s) {
		return ((String) s).getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	void pbes2KeyDerivationMatchesRfc6070() throws Exception {
		for (Object[] v : RFC6070) {
			String expected = (String) v[3];
			assertEquals(expected, hex(Base64Codec3.pbkdf2("HmacSHA1", bytes(v[0]), bytes(v[1]), (Integer) v[2], expected.length() / 2)));
		}
	}

	@Test
	void zipAesKeyDerivationMatchesRfc6070() throws Exception {
		// ZipAesKeyGenerator fixes the iteration count at 1000 for derive(); its PBKDF2 itself is checked here.
		Method pbkdf2 = ZipAesKeyGenerator.class.getDeclaredMethod("pbkdf2", byte[].class, byte[].class, int.class, int.class);
		pbkdf2.setAccessible(true);
		for (Object[] v : RFC6070) {
			String expected = (String) v[3];
			assertEquals(expected, hex((byte[]) pbkdf2.invoke(null, bytes(v[0]), bytes(v[1]), v[2], expected.length() / 2)));
		}
	}
}
