package DortaVio;

/**
 * <p>Class ByteBlockBuffer.java.</p>
 * <p>Manages a byte block with a write position, which can be handed back to a pool.
 * </p>
 *
 */
public class ByteBlockBuffer
{
    /**
    * <ul>
    * <li>The internal buffer.</li>
    * </ul>
    */
    private byte[] buffer;
    /**
     * <ul>
     * <li>The array position.</li>
     * </ul>
     */
    private int position;

    private BufferPool pool;

    /**
    * <code>ByteBlockBuffer</code> constructs an instance with the given capacity
    * @param size the size of the internal buffer.
    * @param pool the pool to hand the buffer back to, or null
    **/
    public ByteBlockBuffer(int size, BufferPool pool)
    {
        buffer = new byte[size];
        position = 0; // starting
        this.pool = pool;
    }



    /**
     * <ul>
     * <li>Returns the buffer.</li>
     * </ul>
     * @return the buffer bytes
     */
    public byte[] getBuffer()
    {
        return buffer;
    }

    /**
     * <ul>
     * <li>Returns the position.</li>
     * </ul>
     * @return the array position
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * <ul>
     * <li>Returns the capacity.</li>
     * </ul>
     * @return the buffer size
     */
    public int getCapacity()
    {
        return buffer.length;
    }

    /**
     * <ul>
     * <li>Sets the position.</li>
     * </ul>
     * @param position the buffer location index
     */
    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * The write position goes back to 0 before the block is handed back, so the next user writes
     * from the start. The bytes themselves are not cleared, and without a pool only the position
     * is reset.
     */
    public void recycle()
    {
        position = 0;
        if (pool != null)
        {
            pool.release(this);
        }
    }



    /**
     * <p>Writes a portion of the given input byte array.  Ensures the buffer does not overflow</p>
     * @param b the input byte array to copy from
     * @param off the input offset start point to read from
     * @param len the input length to copy to output
     * @throws Exception if the data does not fit into the buffer
     */
    public void write(byte[] b, int off, int len) throws Exception
    {
        // The check runs before the copy, so a write that does not fit leaves both bytes and
        // position unchanged. With capacity 16 and position 10, a len of 6 fits and a len of 7
        // throws.
        if (getPosition() + len > getCapacity())
        {
            throw new Exception("Buffer size is not enough.");
        }

        System.arraycopy(b, off, buffer, position, len);
        position += len;
    }

    /**
     * <p>Generates a copy of this ByteBlockBuffer as a new instance</p>
     * @param length the array length to copy
     * @return the new ByteBlockBuffer instance
     */
    public ByteBlockBuffer copy(int length)
    {
        // The copy has no pool, so recycling it only resets its position. length must not exceed
        // this buffer's capacity. The copy's position is set to length, so it counts as full.
        ByteBlockBuffer buf = new ByteBlockBuffer(length, null);
        System.arraycopy(buffer, 0, buf.getBuffer(), 0, length);
        buf.setPosition(length);

        return buf;
    }
}
