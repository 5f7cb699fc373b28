package DortaVio;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes the bytes of a response as they arrive and hands the characters to a
 * {@link ResponseHandler}; a character split between two pieces is decoded when its last byte
 * arrives. An unknown character set is read as UTF-8.
 */
public class CharStreamDecoder
{
	private final CharsetDecoder decoder;
	private final ResponseHandler handler;
	private ByteBuffer pending = ByteBuffer.allocate(0);
	private CharBuffer chars = CharBuffer.allocate(8192);

	public CharStreamDecoder(String charset, ResponseHandler handler)
	{
		Charset cs;
		try
		{
			cs = Charset.forName(charset);
		}
		catch (Exception e)
		{
			cs = Charset.forName("UTF-8");
		}
		this.decoder = cs.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.handler = handler;
	}

	public String getCharset()
	{
		return decoder.charset().name();
	}

	/** Decodes count bytes of data from offset. */
	public void decode(byte[] data, int offset, int count) throws Exception
	{
		ByteBuffer in;
		if (pending.hasRemaining())
		{
			in = ByteBuffer.allocate(pending.remaining() + count);
			in.put(pending);
			in.put(data, offset, count);
			in.flip();
		}
		else
			in = ByteBuffer.wrap(data, offset, count);
		while (true)
		{
			chars.clear();
			decoder.decode(in, chars, false);
			chars.flip();
			if (chars.hasRemaining())
				handler.onCharacters(chars.array(), chars.arrayOffset() + chars.position(), chars.remaining());
			if (!in.hasRemaining() || chars.limit() == 0)
				break;
		}
		pending = ByteBuffer.allocate(in.remaining());
		pending.put(in);
		pending.flip();
	}

	/** Decodes what is left at the end of the body. */
	public void finish() throws Exception
	{
		chars.clear();
		decoder.decode(pending, chars, true);
		decoder.flush(chars);
		chars.flip();
		if (chars.hasRemaining())
			handler.onCharacters(chars.array(), chars.arrayOffset() + chars.position(), chars.remaining());
		pending = ByteBuffer.allocate(0);
		decoder.reset();
	}
}
