package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Base64 of the base64encode/base64decode formatters and of the certificate stores, against RFC 4648 section 10. */
class Base64Test {
	private static final String[][] RFC4648 = {
		{"", ""}, {"f", "Zg=="}, {"fo", "Zm8="}, {"foo", "Zm9v"}, {"foob", "Zm9vYg=="}, {"fooba", "Zm9vYmE="}, {"foobar", "Zm9vYmFy"}};

	@Test
	void formattersMatchRfc4648() throws Exception {
		Base64EncodeFormatter encode = new Base64EncodeFormatter();
		Base64DecodeFormatter decode = new Base64DecodeFormatter();
		for (String[] v : RFC4648) {
			assertEquals(v[1], encode.format(v[0], new String[0]), v[0]);
			assertEquals(v[1], encode.format(v[0], new String[] {"UTF-8"}), v[0]);
			assertEquals(v[0], decode.format(v[1], new String[0]), v[1]);
		}
	}

	@Test
	void certificateStoreCodecMatchesRfc4648() {
		for (String[] v : RFC4648) {
			byte[] raw = v[0].getBytes(StandardCharsets.US_ASCII);
			assertEquals(v[1], Base64Codec3.encode(raw), v[0]);
			assertArrayEquals(raw, Base64Codec3.decode(v[1]), v[1]);
		}
		// PEM bodies are wrapped: line breaks are ignored.
		assertArrayEquals("foobar".getBytes(StandardCharsets.US_ASCII), Base64Codec3.decode("Zm9v\r\nYmFy"));
	}
}
