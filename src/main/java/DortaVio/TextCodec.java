/*
 * Wraps one Charset for converting between bytes and chars or Strings, with shared instances for
 * UTF-8, ASCII and Shift_JIS. The constructor resolves the charset once through forName, which
 * falls back to the platform default whenever lookup throws. Every instance therefore holds a
 * non-null charset for the decode and encode calls.
 */
package DortaVio;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class TextCodec
{
	public TextCodec(String encoding)
	{
		super();
		charset = forName(encoding);
	}
	public static final TextCodec UTF8_DEFAULT = new TextCodec("UTF-8");
	public static final TextCodec UTF8_SECOND= new TextCodec("UTF-8");
	public static final TextCodec UTF8_THIRD = new TextCodec("UTF-8");

	public static final TextCodec ASCII = new TextCodec("ASCII");

	public static final TextCodec SHIFT_JIS =
			new TextCodec("Shift_JIS");

	private Charset charset;

	public static Charset forName(String encoding)
	{
		Charset cs = null;
		try
		{
			cs = Charset.forName(StringUtils.defaultIfEmpty(encoding, "UTF-8"));
		}
		catch (Exception ex)
		{
			cs = Charset.defaultCharset();
		}
		return cs;
	}

	public char[] decodeChars(byte[] buffer)
	{
		return decodeChars(buffer, 0, buffer.length);
	}

	public char[] decodeChars(byte[] buffer, int off, int len)
	{
		char[] chars = null;
		CharBuffer cb = charset.decode(ByteBuffer.wrap(buffer, off, len));
		// The decoder's backing array is returned as is only when it holds exactly the decoded
		// chars from index 0. Otherwise the chars are copied into an array of exact length, so 3
		// decoded chars in a buffer of capacity 4 give a 3-char array.
		if (cb.arrayOffset() == 0 && cb.capacity() == cb.length())
		{
			chars = cb.array();
		}
		else
		{
			chars = new char[cb.length()];
			cb.get(chars, 0, chars.length);
		}
		return chars;
	}

	public String decodeString(byte[] buffer)
	{
		return decodeString(buffer, 0, buffer.length);
	}

	public String decodeString(byte[] buffer, int off, int len)
	{
		CharBuffer cb = charset.decode(ByteBuffer.wrap(buffer, off, len));
		return cb.toString();
	}

	public byte[] encodeBytes(char[] charText)
	{
		return encodeBytes(charText, 0, charText.length);
	}

	public byte[] encodeBytes(char[] charText, int off, int len)
	{
		ByteBuffer bb = charset.encode(CharBuffer.wrap(charText, off, len));
		// the backing array may be longer than the encoded bytes
		if (bb.arrayOffset() == 0 && bb.position() == 0 && bb.capacity() == bb.limit())
		{
			return bb.array();
		}
		// Otherwise only the bytes from position to limit are copied, so 5 encoded bytes in an
		// 8-byte buffer give a 5-byte array.
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return bytes;
	}

	public byte[] toBytes(String text)
	{
		byte[] bytes = null;
		try
		{
			// Encodes by charset name and returns an empty array, not an exception, if that name
			// is reported unsupported.
			bytes = text.getBytes(charset.name());
		}
		catch (UnsupportedEncodingException ex)
		{
			bytes = new byte[0];
		}
		return bytes;
	}

	public String toString()
	{
		// The string form is the charset's canonical name, e.g. UTF-8.
		return charset.name();
	}
}
