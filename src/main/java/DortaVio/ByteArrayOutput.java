package DortaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A byte array output stream that also reads its content as text in a chosen encoding (UTF-8 by
 * default), with byte array search helpers.
 */
public class ByteArrayOutput extends ByteArrayOutputStream {
	private Charset encoding = StandardCharsets.UTF_8;

	public ByteArrayOutput() {
		super();
	}

	@Override
	public void write(byte[] data) {
		write(data, 0, data.length);
	}

	/** Sets the encoding of {@link #asString()}. */
	public void setEncoding(String encoding) {
		this.encoding = Charset.forName(encoding);
	}

	/** The content as text in the encoding. */
	public String asString() {
		return new String(buf, 0, count, encoding);
	}

	/** Whether length bytes of a from aOffset equal those of b from bOffset. */
	public static boolean regionMatches(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
		if (aOffset < 0 || bOffset < 0 || aOffset + length > a.length || bOffset + length > b.length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (a[aOffset + i] != b[bOffset + i]) {
				return false;
			}
		}
		return true;
	}

	/** The index of the first occurrence of the pattern in the data, or -1. */
	public static int indexOf(byte[] data, byte[] pattern) {
		for (int i = 0; i + pattern.length <= data.length; i++) {
			if (regionMatches(data, i, pattern, 0, pattern.length)) {
				return i;
			}
		}
		return -1;
	}
}
