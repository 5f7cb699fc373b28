package DortaVio;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * An EncodingWriter encodes the characters of a character sequence into bytes using a Charset
 * and passes the encoded bytes to a byte sink. Malformed and unmappable characters are replaced.
 */
public class EncodingWriter {
	private ByteSink sink;
	private CharsetEncoder encoder;
	private ByteBuffer byteBuffer;
	private CharBuffer charBuffer;
	private CharBuffer emptyBuffer;

	/**
	 * constructor with default buffers size
	 * 
	 * @param encoding
	 *            - The name of a supported character encoding
	 * @param sink
	 *            - the byte sink that receives the output data
	 */
	public EncodingWriter(String encoding, ByteSink sink) {
		// The byte buffer defaults to 4096 bytes. The char buffer is always 2048 chars.
		this(4096, encoding, sink);
	}

	/**
	 * constructor with default charset
	 * 
	 * @param size
	 *            - size of the byte buffer
	 * @param sink
	 *            - the byte sink that receives the output data
	 */
	public EncodingWriter(int size, ByteSink sink) {
		this(size, "utf-8", sink);
	}

	/**
	 * @param size
	 *            - size of the byte buffer
	 * @param encoding
	 *            - The name of a supported character encoding
	 * @param sink
	 *            - the byte sink that receives the output data
	 */
	public EncodingWriter(int size, String encoding, ByteSink sink) {
		this(size, Charset.forName(encoding), sink);
	}

	/**
	 * @param size
	 *            - size of the byte buffer
	 * @param charset
	 *            - The charset to use for encoding, cannot be null
	 * @param sink
	 *            - the byte sink that receives the output data
	 */
	public EncodingWriter(int size, Charset charset, ByteSink sink) {
		// Malformed and unmappable input is replaced with the charset's replacement, so encode
		// never reports those as errors.
		byteBuffer = ByteBuffer.allocate(size);
		encoder = charset.newEncoder();
		encoder.onMalformedInput(CodingErrorAction.REPLACE);
		encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
		encoder.reset();
		charBuffer = CharBuffer.allocate(2048);
		emptyBuffer = CharBuffer.allocate(0);
		this.sink = sink;
	}

	/**
	 * Encodes the characters of the String. The encoded bytes are passed to the byte sink
	 * whenever the internal byte buffer fills.
	 */
	public void write(String string) throws Exception {
		int index = 0;
		int stringLen = string.length();
		int remainingLen = 0;

		while (index < stringLen) {
			// Each pass copies only as many chars as the char buffer has free. compact keeps any
			// chars the encoder left, such as half of a surrogate pair, at the front for the next
			// pass.
			remainingLen = Math.min((stringLen - index), charBuffer.remaining());
			charBuffer.put(string, index, index + remainingLen);
			index += remainingLen;

			// Allow encode to consume the char buffer.
			charBuffer.flip();
			encodeLoop(charBuffer, false);
			charBuffer.compact();
		}
	}

	/**
	 * Encodes the characters of the char[]. The encoded bytes are passed to the byte sink
	 * whenever the internal byte buffer fills.
	 */
	public void write(char[] buf, int off, int len) throws Exception {
		int remainingLen = 0;

		for (int index = 0; index < len; index += remainingLen) {
			remainingLen = Math.min((len - index), charBuffer.remaining());
			charBuffer.put(buf, off + index, remainingLen);

			// Allow encode to consume the char buffer.
			charBuffer.flip();
			encodeLoop(charBuffer, false);
			charBuffer.compact();
		}
	}

	/**
	 * Encodes the characters of the StringBuilder. The encoded bytes are passed to the byte
	 * sink whenever the internal byte buffer fills.
	 */
	public void write(StringBuilder sb) throws Exception {
		int index = 0;
		int stringLen = sb.length();
		int remainingLen = 0;

		while (index < stringLen) {
			remainingLen = Math.min((stringLen - index), charBuffer.remaining());
			charBuffer.append(sb, index, index + remainingLen);
			index += remainingLen;

			// Allow encode to consume the char buffer.
			charBuffer.flip();
			encodeLoop(charBuffer, false);
			charBuffer.compact();
		}
	}

	/**
	 * Finishes the encoding process. The remaining encoded bytes are passed to the byte sink,
	 * then the charset encoder and the internal buffers are reset.
	 */
	public void finish() throws Exception {

		// Encode final characters remaining in charBuffer.
		byteBuffer.clear();
		// Passing an empty buffer with endOfInput true tells the encoder the input is over, so it
		// emits any state it holds.
		encodeLoop(emptyBuffer, true);

		// Have encoder flush out internally buffered bytes into byteBuffer.
		CoderResult cr = encoder.flush(byteBuffer);

		if (cr.isError()) {
			cr.throwException();
		}

		// flush what's in the byteBuffer out
		drainByteBuffer();
		// Resetting clears the char buffer and the encoder, so the next write starts a new
		// encoding sequence.
		reset();
	}

	/**
	 * Resets the charset encoder and clears the internal char and byte buffers.
	 */
	public void reset() {
		encoder.reset();
		charBuffer.clear();
		byteBuffer.clear();
	}

	/**
	 * Flushes the internal char and byte buffers to the byte sink. The charset encoder will be
	 * reset.
	 */
	public void flush() throws Exception {
		// flush ends the encoding the way finish does. Text written afterwards is encoded from a
		// fresh state.
		finish();
		// No need to clear the byte buffer since the finish()
		// will do it.
		encoder.reset();
	}

	// Encode the buffer then drain the final encoded bytes
	private void encodeLoop(CharBuffer in, boolean endOfInput) throws Exception {
		CoderResult cr;
		// The loop repeats while the encoder reports overflow. Each pass fills byteBuffer, hands
		// it to the sink and empties it.
		do {
			// Clear out any previously encoded bytes.
			byteBuffer.clear();

			// Do the encoding.
			cr = encoder.encode(in, byteBuffer, endOfInput);

			// Any errors?
			if (cr.isError()) {
				cr.throwException();
			}

			// Allow the user to sink the byteBuffer.
			drainByteBuffer();
		} while (!cr.isUnderflow());
	}

	// Drain bytes out of the internal byte buffer.
	private void drainByteBuffer() throws Exception {
		byteBuffer.flip();
		// With a null sink the encoded bytes are dropped.
		if (sink != null && byteBuffer.remaining() > 0) {
			// array() works because allocate creates a heap buffer backed by an array.
			sink.write(byteBuffer.array(), byteBuffer.arrayOffset(), byteBuffer.remaining());
		}
		byteBuffer.clear();
	}
}
