package DortaVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that reads raw bytes from an internal growable byte buffer. Note that this class
 * is not thread-safe, and therefore does not use synchronized methods.
 * 
 */
class ByteBufferInputStream extends InputStream {

	/** The parent buffer for this InputStream. */
	private ByteArrayBuffer2 buffer;

	/**
	 * The index, in the parent buffer, of the last byte read from the input stream, or -1.
	 */
	private int position;

	/**
	 * Constructor for ByteBufferInputStream.
	 * 
	 * @see InputStream
	 */
	public ByteBufferInputStream() {
		super();

		buffer = new ByteArrayBuffer2();
		position = -1;
	}

	/**
	 * Adds data to the input buffer.
	 * 
	 * @param data The data to add.
	 */
	public void addBytes(byte[] data) {
		buffer.append(data);
	}

	/**
	 * Adds data to the input buffer.
	 * 
	 * @param data The data to add.
	 * @param offset Offset of the first byte of data.
	 * @param count Number of bytes to add.
	 */
	public void addBytes(byte[] data, int offset, int count) {
		buffer.append(data, offset, count);
	}
	
	/****
	 * Compact the backing buffer (by discarding already read bytes) when required.
	 */
	public void compact() {
		if (position >= 0 && buffer.size() > 0) {			
			// Drops every byte up to and including the last one read. For example, position 4
			// removes 5 bytes, and the next read starts again at index 0.
			buffer.remove(0, position + 1);
			position = -1;
		}		
	}

	/**
	 * Reads a byte of data from this input stream. If no byte is available because the end of the
	 * stream has been reached, the value <code>-1</code> is returned.
	 * 
	 * @return the next byte of data, or <code>-1</code> if the end of the stream has been reached.
	 * @throws IOException if an I/O error occurred.
	 */
	@Override
	public int read() throws IOException {
		position++;

		// position is below zero only if the increment overflowed. Either way it is treated as end
		// of stream.
		if (position < 0 || position >= buffer.size()) {
			/* The end of the input buffer has been reached. */
			position = -1;
			// At this point every byte has been read, so clearing loses nothing. Bytes added later
			// are read from index 0.
			buffer.clear();

			return -1;
		}

		/* Read a byte from the input buffer. */
		return buffer.byteAt(position) & 0xff;
	}
	
	/*
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException {
		if (position < 0) {
			return buffer.size();
		} 
		
		// For example, with size 10 and position 3 (four bytes read), 6 bytes remain.
		return buffer.size() - position - 1;
	}

	@Override
	public void close() throws IOException {
		buffer.clear();
		position = -1;
	}

}
