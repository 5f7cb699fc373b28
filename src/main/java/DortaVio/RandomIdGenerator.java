package DortaVio;

import java.security.SecureRandom;

/**
 * Makes the random identifiers of sessions.
 */
public final class RandomIdGenerator {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private RandomIdGenerator() {
	}

	/** A random identifier of 16 hexadecimal digits. */
	public static String randomId() {
		byte[] bytes = new byte[8];
		RANDOM.nextBytes(bytes);
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
			chars[2 * i + 1] = DIGITS[bytes[i] & 0xF];
		}
		return new String(chars);
	}
}
