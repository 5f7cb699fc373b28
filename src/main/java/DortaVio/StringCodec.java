package DortaVio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Converts between text and bytes in a named character set (UTF-8 when none is named), and holds
 * the small text and array helpers of the archive and HMAC code.
 */
class StringCodec {

	StringCodec() {
	}

	private static Charset charsetOf(String encoding) {
		try {
			return encoding == null || encoding.length() == 0 ? StandardCharsets.UTF_8 : Charset.forName(encoding);
		} catch (IllegalArgumentException e) {
			throw new ArchiveException("Unsupported encoding: " + encoding);
		}
	}

	/** Text of the bytes in the encoding. */
	String decodeWith(byte[] bytes, String encoding) {
		return new String(bytes, charsetOf(encoding));
	}

	/** Text of the bytes in UTF-8. */
	String decodeDefault(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Bytes of the text in the encoding. */
	byte[] encodeWith(String value, String encoding) throws ArchiveException {
		return value.getBytes(charsetOf(encoding));
	}

	/** Bytes of the text in UTF-8. */
	byte[] encodeDefault(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- static helpers

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Whether the two names are the same, ignoring case. */
	public static boolean matches(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** UTF-8 bytes of the text. */
	public static byte[] getBytes(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}

	/** Bytes of the text in the encoding. */
	public static byte[] getBytes(String value, String encoding) {
		return value.getBytes(charsetOf(encoding));
	}

	/** Bytes of the text in the encoding. */
	public static byte[] encode(String value, String encoding) {
		return value.getBytes(charsetOf(encoding));
	}

	/** Text of the bytes in the encoding. */
	public static String decode(byte[] bytes, String encoding) {
		return new String(bytes, charsetOf(encoding));
	}

	/** A copy of length bytes of the data from the offset. */
	public static byte[] copyRange(byte[] data, int offset, int length) {
		byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		return copy;
	}

	/** A copy of the array (null stays null). */
	public static String[] copy(String[] values) {
		return values == null ? null : values.clone();
	}
}
