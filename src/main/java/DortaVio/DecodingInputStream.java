/*
 * Wraps a raw input stream and returns decoded bytes. fill() reads raw chunks from the source into
 * a StreamDecoder, and read() loops by draining decoded output and refilling only when the decoder
 * asks for input. When checksumming is enabled, every decoded chunk goes into a CRC-32 accumulator
 * that close() compares with the expected value. position counts raw source bytes, including those
 * consumed by the header, footer and integer helpers that subclasses use around the decoded body.
 */
package DortaVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Generic decoding input stream class. Decodes the underlying stream and
 * optionally computes a checksum that is verified when the stream is closed.
 */
public class DecodingInputStream extends InputStream implements CodecStream {
	protected InputStream source;
	protected byte[] buffer;
	/**
	 * Byte count from the most recent source read, or -1 at end of source.
	 */
	protected int lastRead;

	protected boolean closeSource;
	protected boolean closed;

	protected StreamDecoder decoder;
	protected long position = 0l;
	protected RunningChecksum checksum = null;
	/**
	 * Zero disables the checksum comparison in close().
	 */
	int expectedChecksum = 0;
	private byte[] singleByte = new byte[1];

	public void setCloseSource(boolean value) {
		closeSource = value;
	}

	public DecodingInputStream(InputStream source) {
		closeSource = false;
		this.source = source;
		decoder = new StreamDecoder();
		lastRead = 0;
		buffer = new byte[4096];
		closed = false;
	}

	public DecodingInputStream(InputStream source, StreamDecoder decoder, int bufferLength) {
		closeSource = false;
		this.source = source;
		this.decoder = decoder;
		lastRead = 0;
		buffer = new byte[bufferLength];
		expectedChecksum = 0;
		closed = false;
	}

	public DecodingInputStream(InputStream source, StreamDecoder decoder, int bufferLength, int expectedChecksum,
			boolean computeChecksum) {
		closeSource = false;
		this.source = source;
		this.decoder = decoder;
		lastRead = 0;
		buffer = new byte[bufferLength];

		if (computeChecksum) {
			checksum = new Crc32Accumulator();
			this.expectedChecksum = expectedChecksum;
		}

		closed = false;
	}

	public boolean isClosed() {
		return this.closed;
	}

	@Override
	public int available() throws IOException {
		// Reports 1 while the decoder has not finished, as a hint that more may follow rather than
		// a byte count.
		if (closed)
			throw new IOException("Input stream was already closed.");

		int available;

		if (decoder.isFinished())
			available = 0;
		else
			available = 1;

		return available;
	}

	@Override
	public void close() throws IOException {
		if (closed)
			return;

		// The checksum covers only bytes already returned by read, so closing early against a
		// non-zero expected value throws.
		if (expectedChecksum != 0 && checksum != null) {
			if (expectedChecksum != checksum.getValue())
				throw new ArchiveException(127, "The CRC checksum is incorrect.");
		}

		if (decoder.isFinished()) {
			finishStream();
		}

		if (closeSource)
			source.close();

		closed = true;
	}

	private boolean allowEmptyRead = false;
	private boolean tolerateEof = false;

	public void setTolerateEof(boolean value) {
		tolerateEof = value;
	}

	protected int fill() throws IOException {
		lastRead = source.read(buffer, 0, buffer.length);
		position += lastRead;

		// With tolerateEof, an empty or ended source read returns at once without telling the
		// decoder that input has ended.
		if (tolerateEof && lastRead <= 0) {
			return lastRead;
		}

		if (lastRead < 0) {
			// Tells the decoder no more input will come, so it can flush and reach its finished
			// state.
			decoder.endInput();

		} else if (lastRead > -1)
			decoder.addInput(buffer, 0, lastRead);

		return lastRead;
	}

	@Override
	public int read() throws IOException {
		if (read(singleByte, 0, 1) > 0) {
			// Masks to 0..255 so a byte value of 0xFF is not mistaken for the -1 end marker.
			return singleByte[0] & 0xFF;
		} else
			return -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if (closed)
			throw new IOException("Input stream was already closed.");
		if (offset < 0 || offset + count > buffer.length) {
			throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
		}

		while (true) {
			int result = 0;

			result = decoder.decode(buffer, offset, count);

			if (checksum != null) {
				checksum.update(buffer, offset, result);
			}

			if (result > 0)
				return result;

			if (decoder.isFinished()) {
				return -1;
			}

			// The loop only continues when the decoder produced nothing, is not finished and asks
			// for input. Any other state means the decoder is stuck, which is reported as an
			// internal error.
			if (decoder.needsInput()) {
				try {
					int filled = fill();

					// allowEmptyRead lets a non-blocking source report zero bytes instead of
					// spinning in this loop.
					if (filled == 0 && allowEmptyRead)
						return 0;
					if (filled < 0 && tolerateEof)
						return -1;

				} catch (ArchiveException e) {
					if (result > 0)
						return result;
					throw e;
				}
			} else {
				throw new ArchiveException(199, "Internal error.");
			}
		}
	}

	@Override
	public long skip(long n) throws IOException {
		byte[] b = new byte[1000];
		int result$ = 0;
		long startN = n;
		// Reads at most 1000 decoded bytes per pass; for example, n = 2500 reads 1000, 1000 and
		// 500 and returns 2500. It stops early at end of stream and returns the count actually
		// skipped.
		while ((result$ = read(b, 0, (int) (n > b.length ? b.length : n))) > 0) {
			n -= result$;
			if (n == 0)
				return startN;
		}
		return startN - n;
	}

	public long getPosition() {
		return position;
	}

	public void setAllowEmptyRead(boolean value) {
		this.allowEmptyRead = value;
	}

	protected int readInt() throws IOException {
		byte[] buffer = new byte[4];

		for (int i = 0; i < buffer.length; i++) {
			int b = source.read();
			position += 1;

			if (b == -1)
				throw new IOException("Could not read from underlying input stream.");

			buffer[i] = (byte) (b);
		}

		// For example, source bytes 01 02 00 00 yield 0x0201, which is 513.
		return readLittleEndian(buffer, 0, buffer.length);

	}

	protected int readLittleEndian(byte[] buffer, int offset, int length) throws IOException {
		int result = 0;
		// Walks from the highest index down, shifting each earlier byte in below the last, so the
		// byte at offset is least significant.
		for (int i = length - 1; i >= 0; i--) {
			result <<= 8;
			int next = buffer[offset + i] & 0xFF;
			result += next;
		}
		return result;
	}

	protected void finishStream() throws IOException {
	}

	protected void readHeader() throws IOException {
		int h1 = source.read();
		if (h1 == -1)
			throw new ArchiveException(102, "The header is invalid.");
		position += 1;
	}

	/**
	 * Takes bytes the decoder read past its data first, then reads the rest straight from the
	 * source. A short source yields ArchiveException code 127.
	 */
	protected byte[] readFooter(int size) throws ArchiveException {
		byte[] result = new byte[size];

		byte[] previous = decoder.readRemaining(size);
		System.arraycopy(previous, 0, result, 0, previous.length);

		if (previous.length < size) {
			try {
				for (int i = previous.length; i < result.length; i++) {
					int nextByte = source.read();
					position += 1;

					if (nextByte == -1) {
						throw new ArchiveException(127, "The footer is truncated or absent.");
					}

					result[i] = (byte) (nextByte);

				}
			} catch (IOException e) {
				throw new ArchiveException(127, "The footer is truncated or absent.");
			}
		}

		return result;
	}
}
