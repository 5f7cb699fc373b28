package DortaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base of the data encoders: encodes and decodes bytes in one of the formats
 * 1 Base64, 2 quoted-printable, 3 URL, 6 MD5 hash, 7 SHA-1 hash, 8 hex,
 * 14 Base64 URL-safe and 15 SHA-256 hash (hashes encode only).
 */
public abstract class AbstractCodec {

	public static final int FORMAT_BASE64 = 1;
	public static final int FORMAT_QP = 2;
	public static final int FORMAT_URL = 3;
	public static final int FORMAT_MD5 = 6;
	public static final int FORMAT_SHA1 = 7;
	public static final int FORMAT_HEX = 8;
	public static final int FORMAT_BASE64URL = 14;
	public static final int FORMAT_SHA256 = 15;

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** The component that owns this codec, may be null. */
	protected final Object parent;

	/** Lock that serializes the work of the codec. */
	protected final Object lock;

	private int format;
	private int lineLength = 76;
	private boolean strict = true;
	private boolean strictPadding = true;

	protected AbstractCodec(Object parent, Object lock, int format) {
		this.parent = parent;
		this.lock = lock == null ? new Object() : lock;
		this.format = format;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public int getLineLength() {
		return lineLength;
	}

	public void setLineLength(int lineLength) {
		this.lineLength = lineLength;
	}

	/** If set, decoding fails on characters that do not belong to the format. */
	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/** If set, Base64 decoding fails when the padding is missing. */
	public void setStrictPadding(boolean strictPadding) {
		this.strictPadding = strictPadding;
	}

	/**
	 * Encodes data in the current format.
	 *
	 * @param data the bytes to encode
	 * @param breakLines if set, Base64 and quoted-printable output is broken into lines of getLineLength()
	 */
	public byte[] encode(byte[] data, boolean breakLines) {
		synchronized (lock) {
			switch (format) {
			case FORMAT_BASE64:
				return wrap(java.util.Base64.getEncoder().encode(data), breakLines);
			case FORMAT_BASE64URL:
				return java.util.Base64.getUrlEncoder().withoutPadding().encode(data);
			case FORMAT_QP:
				return encodeQuotedPrintable(data, breakLines ? lineLength : 0);
			case FORMAT_URL:
				return encodeUrl(data);
			case FORMAT_HEX:
				return encodeHex(data);
			case FORMAT_MD5:
				return digest("MD5", data);
			case FORMAT_SHA1:
				return digest("SHA-1", data);
			case FORMAT_SHA256:
				return digest("SHA-256", data);
			default:
				throw new IllegalArgumentException("Unsupported encoding format: " + format);
			}
		}
	}

	/**
	 * Decodes data from the current format.
	 *
	 * @param data the encoded bytes
	 * @param ignoreErrors if set, characters that do not belong to the format are skipped even in strict mode
	 */
	public byte[] decode(byte[] data, boolean ignoreErrors) {
		synchronized (lock) {
			boolean lenient = ignoreErrors || !strict;
			switch (format) {
			case FORMAT_BASE64:
			case FORMAT_BASE64URL:
				return decodeBase64(data, lenient);
			case FORMAT_QP:
				return decodeQuotedPrintable(data);
			case FORMAT_URL:
				return decodeUrl(data);
			case FORMAT_HEX:
				return decodeHex(data, lenient);
			default:
				throw new IllegalArgumentException("Unsupported decoding format: " + format);
			}
		}
	}

	private byte[] wrap(byte[] text, boolean breakLines) {
		if (!breakLines || lineLength <= 0 || text.length <= lineLength) {
			return text;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < text.length; i += lineLength) {
			if (i > 0) {
				out.write('\r');
				out.write('\n');
			}
			out.write(text, i, Math.min(lineLength, text.length - i));
		}
		return out.toByteArray();
	}

	private byte[] decodeBase64(byte[] data, boolean lenient) {
		StringBuilder sb = new StringBuilder(data.length);
		for (byte b : data) {
			char c = (char) (b & 0xff);
			if (c == '-') {
				c = '+';
			}
			else if (c == '_') {
				c = '/';
			}
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/') {
				sb.append(c);
			}
			else if (c == '=' || c == '\r' || c == '\n' || c == ' ' || c == '\t') {
				continue;
			}
			else if (!lenient) {
				throw new IllegalArgumentException("Invalid Base64 character: " + c);
			}
		}
		int rest = sb.length() % 4;
		if (rest == 1) {
			sb.setLength(sb.length() - 1);
			rest = 0;
		}
		if (rest != 0 && strictPadding && !lenient && format == FORMAT_BASE64 && !hasPadding(data)) {
			throw new IllegalArgumentException("Base64 data is not padded.");
		}
		return java.util.Base64.getDecoder().decode(pad(sb));
	}

	private static boolean hasPadding(byte[] data) {
		for (int i = data.length - 1; i >= 0; i--) {
			if (data[i] == '=') {
				return true;
			}
			if (data[i] != '\r' && data[i] != '\n' && data[i] != ' ') {
				return false;
			}
		}
		return false;
	}

	private static byte[] pad(StringBuilder sb) {
		while (sb.length() % 4 != 0) {
			sb.append('=');
		}
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] encodeHex(byte[] data) {
		byte[] out = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[2 * i] = (byte) HEX[(data[i] >> 4) & 0xf];
			out[2 * i + 1] = (byte) HEX[data[i] & 0xf];
		}
		return out;
	}

	private static byte[] decodeHex(byte[] data, boolean lenient) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int high = -1;
		for (byte b : data) {
			int v = Character.digit((char) (b & 0xff), 16);
			if (v < 0) {
				if (!lenient && !Character.isWhitespace((char) (b & 0xff))) {
					throw new IllegalArgumentException("Invalid hex character: " + (char) (b & 0xff));
				}
				continue;
			}
			if (high < 0) {
				high = v;
			}
			else {
				out.write((high << 4) | v);
				high = -1;
			}
		}
		return out.toByteArray();
	}

	private static byte[] encodeUrl(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte b : data) {
			int c = b & 0xff;
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| c == '.' || c == '~') {
				out.write(c);
			}
			else if (c == ' ') {
				out.write('+');
			}
			else {
				out.write('%');
				out.write(HEX[c >> 4]);
				out.write(HEX[c & 0xf]);
			}
		}
		return out.toByteArray();
	}

	private static byte[] decodeUrl(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xff;
			if (c == '+') {
				out.write(' ');
			}
			else if (c == '%' && i + 2 < data.length && Character.digit((char) data[i + 1], 16) >= 0
					&& Character.digit((char) data[i + 2], 16) >= 0) {
				out.write((Character.digit((char) data[i + 1], 16) << 4) | Character.digit((char) data[i + 2], 16));
				i += 2;
			}
			else {
				out.write(c);
			}
		}
		return out.toByteArray();
	}

	private static byte[] encodeQuotedPrintable(byte[] data, int lineLength) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int column = 0;
		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xff;
			if (c == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
				out.write('\r');
				out.write('\n');
				i++;
				column = 0;
				continue;
			}
			boolean literal = (c >= 33 && c <= 126 && c != '=')
					|| ((c == ' ' || c == '\t') && i + 1 < data.length && data[i + 1] != '\r');
			int width = literal ? 1 : 3;
			if (lineLength > 0 && column + width > lineLength - 1) {
				out.write('=');
				out.write('\r');
				out.write('\n');
				column = 0;
			}
			if (literal) {
				out.write(c);
			}
			else {
				out.write('=');
				out.write(HEX[c >> 4]);
				out.write(HEX[c & 0xf]);
			}
			column += width;
		}
		return out.toByteArray();
	}

	private static byte[] decodeQuotedPrintable(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xff;
			if (c == '=' && i + 1 < data.length) {
				if (data[i + 1] == '\r' || data[i + 1] == '\n') {
					i += (data[i + 1] == '\r' && i + 2 < data.length && data[i + 2] == '\n') ? 2 : 1;
					continue;
				}
				if (i + 2 < data.length) {
					int h = Character.digit((char) data[i + 1], 16);
					int l = Character.digit((char) data[i + 2], 16);
					if (h >= 0 && l >= 0) {
						out.write((h << 4) | l);
						i += 2;
						continue;
					}
				}
			}
			out.write(c);
		}
		return out.toByteArray();
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return encodeHex(MessageDigest.getInstance(algorithm).digest(data));
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
