package DortaVio;

/**
 * A dynamic bit-level write buffer and sequential reader for bit-stream compression.
 *
 * <p>
 * Bits are accumulated in a 32-bit {@code bitAccumulator} register and written to the byte
 * array two bytes at a time once 16 bits are pending. Whole bytes can be read out via {@link #readInto},
 * which first moves one full pending byte, if any, from the accumulator into the buffer.
 * </p>
 */
public class BitBuffer2
{

    /** Default initial buffer capacity in bytes. */
    public static final int DEFAULT_CAPACITY = 33068;

    /** The underlying byte buffer that accumulates compressed data. */
    protected byte[] buffer;

    /** Current read position — next byte to read via {@link #readInto}. */
    int readPos;

    /** Current write position — next byte to write on flush. */
    int writePos;

    /** 32-bit register of pending bits not yet flushed to the byte array. */
    int bitAccumulator;

    /** Number of valid bits currently in {@link #bitAccumulator}. */
    int bitCount;

    /** Byte-array flush threshold; when {@link #writePos} exceeds this, grow. */
    int flushThreshold;

    public BitBuffer2()
    {
        this.buffer = new byte[DEFAULT_CAPACITY];
        this.writePos = 0;
        this.bitCount = 0;
        this.readPos = 0;
        this.flushThreshold = DEFAULT_CAPACITY - 20;
    }

    /** Resets both read and write positions and the bit count to zero, discarding all buffered data. */
    public void reset()
    {
        this.readPos = 0;
        this.writePos = 0;
        this.bitCount = 0;
        this.bitAccumulator = 0;
    }

    /** Doubles the buffer capacity and updates the flush threshold. */
    public void grow()
    {
        byte[] bigger = new byte[this.buffer.length * 2];
        System.arraycopy(this.buffer, 0, bigger, 0, this.buffer.length);
        this.buffer = bigger;
        this.flushThreshold = this.buffer.length - 20;
    }

    /**
     * Flushes all remaining bits in the accumulator as zero-padded bytes.
     * Always writes a full byte when {@code bitCount > 0}, and a second byte
     * when {@code bitCount > 8} (e.g. 9–15 leftover bits). This ensures the
     * trailing bits are never silently discarded.
     */
    public void flushBits()
    {
        // Grow if the buffer is full.
        if (this.writePos == this.buffer.length) {
            grow();
        }

        if (this.bitCount > 0)
        {
            // Always write at least one byte for any remaining bits.
            this.buffer[this.writePos++] = (byte) this.bitAccumulator;
        }
        if (this.bitCount > 8)
        {
            // More than 8 bits remain — write a second byte.
            this.buffer[this.writePos++] = (byte) (this.bitAccumulator >> 8);
        }
        this.bitAccumulator = 0;
        this.bitCount = 0;
    }

    /**
     * Writes the low {@code numBits} bits of {@code bits} into the accumulator.
     *
     *  <p>
     *  When the bit accumulator reaches	16 bits, two bytes are written at the write position.
     *	</p>
     *
     * @param bits    the bit pattern
     * @param numBits the number of bits to write
     */
    public void writeBits(int bits, int numBits)
    {
         this.bitAccumulator |= bits << this.bitCount;
        this.bitCount += numBits;
        if (this.bitCount >= 16)
        {
            if (this.writePos > this.flushThreshold)
            {
                grow();
            }
            this.buffer[this.writePos++] = (byte) this.bitAccumulator;
            this.buffer[this.writePos++] = (byte) (this.bitAccumulator >> 8);
            this.bitAccumulator >>>= 16;
            this.bitCount -= 16;
        }
    }

    /** @return {@code true} if no bytes have been written to the buffer */
    public boolean isEmpty()
    {
        return this.writePos == 0;
    }

    /**
     * Reads up to {@code len} bytes from the buffer into {@code b}.
     * One full pending byte in the accumulator, if any, is flushed first.
     */
    public int readInto(byte[] b, int off, int len)
    {

    	// Flush one full byte from the accumulator, if there is one.
        if (this.bitCount >= 8)
        {
            this.buffer[this.writePos++] = (byte) this.bitAccumulator;
            this.bitAccumulator >>>= 8;
            this.bitCount -= 8;
        }

        int n = Math.min(len, this.writePos - this.readPos);
        System.arraycopy(this.buffer, this.readPos, b, off, n);
        this.readPos += n;
        // Once everything has been consumed, reset both cursors so the buffer can be reused.
        if (this.readPos == this.writePos) {
			this.writePos = 0;
			this.readPos = 0;
		}
        return n;
    }
}
