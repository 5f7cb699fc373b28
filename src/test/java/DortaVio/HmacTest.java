package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The MACs that sign Cosmos DB requests (HMAC-SHA256), zip AES entries and S3 links (HMAC-SHA1), against RFC 4231 and RFC 2202. */
class HmacTest {
	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	void hmacSha256MatchesRfc4231() throws Exception {
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
			hex(new HmacEngine2(bytes("Jefe")).computeMac(bytes("what do ya want for nothing?"))));
		// A key longer than the block size is hashed first (RFC 4231 test case 6).
		byte[] longKey = new byte[131];
		java.util.Arrays.fill(longKey, (byte) 0xaa);
		assertEquals("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54",
			hex(new HmacEngine2(longKey).computeMac(bytes("Test Using Larger Than Block-Size Key - Hash Key First"))));
	}

	@Test
	void hmacSha1MatchesRfc2202AndIsReusable() throws Exception {
		HmacSha1 mac = new HmacSha1(bytes("Jefe"));
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", hex(mac.computeMac(bytes("what do ya want for nothing?"))));
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", hex(mac.computeMac(bytes("what do ya want for nothing?"))));
	}

	@Test
	void s3LinkIsSignedWithTheSharedKey() throws Exception {
		String link = new S3LinkFunction().format("", new String[] {"sharedsecret", "AKID", "bucket", "docs/a b.txt"});
		assertFalse(link.contains("sharedsecret"), link);
		String expires = link.replaceAll(".*&Expires=(\\d+)&.*", "$1");
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
		mac.init(new javax.crypto.spec.SecretKeySpec(bytes("sharedsecret"), "HmacSHA1"));
		String signature = java.util.Base64.getEncoder().encodeToString(mac.doFinal(bytes("GET\n\n\n" + expires + "\n/bucket/docs/a%20b.txt")));
		assertEquals("https://bucket.s3.amazonaws.com/docs/a%20b.txt?AWSAccessKeyId=AKID&Expires=" + expires + "&Signature="
			+ java.net.URLEncoder.encode(signature, "UTF-8"), link);
	}
}
