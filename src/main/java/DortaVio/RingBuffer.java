package DortaVio;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class handles the output buffer.
 */
public final class RingBuffer {

    /**
     * A circular window. pos is the write cursor and start marks the first byte not yet drained.
     * filled is the highest position ever written, which is how far back copyMatch may reach.
     * limit caps the current chunk of output.
     */
    private final byte[] buffer;
    private int start = 0;
    private int pos   = 0;
    private int filled = 0;
    private int limit = 0;

    // maintain a pending copy operation (for lazy writing)
    private int pendingLength = 0;
    private int pendingDistance = 0;

    /**
     * Constructs a RingBuffer object.
     *
     * @param size the size of the buffer
     * @param dictionary an optional dictionary to be used with the
     * buffer; if <code>null</code> then it's ignored.
     */
    public RingBuffer(int size, byte[] dictionary) {
        buffer = new byte[size];

        if (dictionary != null) {
            // Only the last size bytes of the dictionary are kept. For example, size 4 with a
            // 10-byte dictionary copies bytes 6 to 9. start is set past them, so drain() never
            // returns dictionary bytes.
            pos = Math.min(dictionary.length, size);
            filled = pos;
            start = pos;
            System.arraycopy(dictionary, dictionary.length - pos, buffer, 0, pos);
        }
    }

    /**
     * Resets the buffer.
     */
    public void reset() {
        start = 0;
        pos   = 0;
        filled = 0;
        limit = 0;
        // With pos at 0, peek(0) wraps to this last byte, so it reads 0 and not data from before
        // the reset.
        buffer[buffer.length - 1] = 0;
    }

    /**
     * Sets the limit of the buffer; byte location after which no bytes
     * may be written.
     *
     * @param length the limit
     */
    public void setLimit(int length) {
        // The limit never passes the end of the array. With a 100-byte buffer and pos 90, a length
        // of 20 gives limit 100, and a length of 5 gives 95.
        if (buffer.length - pos <= length) {
            limit = buffer.length;
        } else {
            limit = pos + length;
        }
    }

    /**
     * Returns <code>true</code> if the output buffer has not reached the limit.
     *
     * @return <code>true</code> if the output buffer has not reached the limit.
     */
    public boolean hasRemaining() {
        return pos < limit;
    }

    /**
     * Returns <code>true</code> if there is a lazy copy operation
     * that hasn't been flushed through to the output buffer.
     *
     * @return <code>true</code> if there is a lazy copy operation
     * that hasn't been flushed through to the output buffer;
     * <code>false</code> otherwise.
     */
    public boolean hasPending() {
        return pendingLength > 0;
    }

    /**
     * Returns the current position of the cursor.
     *
     * @return the current position of the cursor
     */
    public int position() {
        return pos;
    }

    /**
     * Peeks backwards from the current position with the given
     * distance.
     *
     * @param distance from the position
     * @return the next <code>int</code> from the buffer
     */
    public int peek(int distance) {
        // Distance 0 is the byte written last. Reaching back past index 0 wraps to the end of the
        // array.
        int idx = pos - distance - 1;
        if (distance >= pos) {
            idx += buffer.length;
        }
        return buffer[idx] & 0xff;
    }

/**
     * Writes the <code>byte</code> into the buffer.
     *
     * @param b the byte to be written
     */
    public void write(byte b) {
        // fastpath
        buffer[pos++] = b;
	// The write above is not checked against limit; hasRemaining() is the check for that.
	if (filled < pos) {
            filled = pos;
        }
    }

    /**
     * Copies bytes that lie the given distance back in the buffer to the
     * current position; the part that does not fit below the limit is kept
     * as a pending copy.
     *
     * @param distance from the current position to perform the copy
     * @param length of the data to be copied
     * @throws IOException if the distance is outside the filled buffer
     */
    public void copyMatch(int distance, int length)
        throws IOException {

        // Distance counts back from the last written byte, so the source must lie inside the
        // filled part.
        if (distance < 0 || distance >= filled) {
            throw new CorruptedDataException();
        }

        int rem = limit - pos;
        if (length < rem) {
            pendingLength = 0;
            pendingDistance = 0;
        } else {
            // Example: with limit - pos at 3 and length 8, 3 bytes are copied now and 5 stay
            // pending at the same distance for flushPending().
            pendingLength = length - rem;
            length = rem;
            pendingDistance = distance;
        }

        int idx = pos - distance - 1;
        if (distance >= pos) {
            idx += buffer.length;
        }

        // The copy goes byte by byte, so when the source overlaps the output, earlier output is
        // repeated. Distance 0 with length 4 writes the last byte four times.
        do {
            buffer[pos++] = buffer[idx++];
            if (idx == buffer.length) {
                idx = 0;
            }
        } while (--length > 0);

	if (filled < pos) {
	    filled = pos;
        }
    }

    /**
     * Flushes any pending lazy copy operations to the output buffer.
     *
     * @throws IOException if there is an error writing out the bytes
     */
    public void flushPending()
        throws IOException {
        if (pendingLength > 0) {
            copyMatch(pendingDistance, pendingLength);
        }
    }

    /**
     * Reads bytes from the datastream into the buffer.
     *
     * @param input the stream to read from
     * @param length number of bytes to read
     * @throws IOException if there is an error reading the bytes
     */
    public void readFrom(DataInputStream input, int length)
        throws IOException {

        // Clamped to the end of the array, not to limit. readFully() throws EOFException if the
        // stream ends first.
        int rem = buffer.length - pos;
        if (length > rem) {
            length = rem;
        }

        input.readFully(buffer, pos, length);
        pos += length;

        if (filled < pos) {
            filled = pos;
        }
 
    }

    /**
     * Drains the like number of bytes from this buffer
     * that are remaining in the buffer and copies them into
     * the provided dest array at the provided offset.
     * @param dest the <code>byte</code> array to copy data into
     * @param offset the offset into <code>dest</code> to place the copied data 
     * @return the number of bytes copied.
     */
    public int drain(final byte[] dest, final int offset) {
	// Counted before pos wraps, so the bytes up to the array end are returned, and afterwards
	// writing continues at index 0 with start following pos. Example: start 10 and pos 50 return
	// 40 bytes.
	int numBytes = pos - start;
	if (pos == buffer.length) {
	    pos = 0;
	}
	System.arraycopy(buffer, start, dest, offset, numBytes);
	start = pos;
	return numBytes;
    }
}
