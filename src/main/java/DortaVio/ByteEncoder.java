package DortaVio;

import java.util.Base64;

/**
 * Base64 text of bytes, as ASCII bytes.
 */
final class ByteEncoder
{
	private ByteEncoder()
	{
	}

	/**
	 * @param data the bytes
	 * @param urlSafe true for the URL-safe alphabet without padding, false for standard Base64
	 */
	public static byte[] encode(byte[] data, boolean urlSafe)
	{
		return urlSafe ? Base64.getUrlEncoder().withoutPadding().encode(data) : Base64.getEncoder().encode(data);
	}

	/**
	 * Decodes either alphabet.
	 */
	public static byte[] decode(byte[] text)
	{
		String s = new String(text, java.nio.charset.StandardCharsets.US_ASCII).trim();
		return s.indexOf('-') >= 0 || s.indexOf('_') >= 0 ? Base64.getUrlDecoder().decode(s) : Base64.getMimeDecoder().decode(s);
	}
}
