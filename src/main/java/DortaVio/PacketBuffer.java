/*
 * A growable byte buffer with one position shared by reads and writes. Sequential writes grow the
 * array and advance both position and length. Sequential reads advance position and throw
 * AeadTagException "Packet too short." when they would pass length. Integers of 2, 3, 4 or 8 bytes
 * go through the BlockIo from createCoder, which fixes byte order; strings are zero-terminated or
 * carry a 4-byte length prefix.
 */
package DortaVio;

public class PacketBuffer {

    /**
     * Contains the buffer data.
     */
    protected byte[] data = ByteConstants.EMPTY;

    /**
     * Contains the number of data bytes in the buffer.
     */
    protected int length = 0;

    /**
     * Contains the block I/O handler.
     */
    protected BlockIo coder = null;

    /**
     * Contains the read position.
     */
    protected int position = 0;

    /**
     * Initializes a new instance of this class.
     */
    PacketBuffer() {
        super();
        // createCoder runs inside the constructor, so a subclass override executes before that
        // subclass's own field initializers.
        this.coder = this.createCoder();
    }

    /**
     * Initializes a new instance of this class.
     *
     * @param data   The source data.
     * @param offset The offset.
     * @param length The source length.
     */
    PacketBuffer(byte[] data, int offset, int length) {
        this();
        this.setDataRange(data, offset, length);
    }

    /**
     * Initializes a new instance of this class.
     *
     * @param data The source data.
     */
    PacketBuffer(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Initializes a new instance of this class.
     *
     * @param capacity The capacity.
     */
    PacketBuffer(int capacity) {
        this(new byte[capacity]);
        // The zero-filled array is kept as room for writing, but length is reset so the buffer
        // starts empty: capacity 16 gives a 16-byte array with length 0.
        this.length = 0;
    }

    /**
     * Creates an appropriate block io handler.
     *
     * @return The block I/O handler.
     */
    protected BlockIo createCoder() {
        return new SimpleBlockIo();
    }

    public void setData(byte[] data) {
        // The array is stored by reference, so changes made through either side are seen by both.
        // Position is left unchanged.
        this.data = data;
        this.length = data.length;
    }

    public void setDataRange(byte[] data, int offset, int length) {
        // A whole-array range is used as is; any other range goes through StringUtils.copyRange.
        if (offset == 0 && length == data.length) {
            this.setData(data);
        } else {
            this.setData(StringUtils.copyRange(data, offset, length));
        }
    }

    /**
     * Returns the byte at offset index.
     *
     * @param index The offset index.
     * @return The byte at offset index.
     */
    public byte getByte(int index) {
        return data[index];
    }

    /**
     * The absolute put methods neither grow the array nor change position or length.
     */
    public void putShortAt(int offset, long value) {
        this.coder.write(value, data, offset, 2);
    }

    public int getShortAt(int offset) {
        // The cast sign-extends 16 bits, so a coder result of 65535 returns -1. getMediumAt has no
        // such cast, so 16777215 stays positive.
        return (short) this.coder.read(data, offset, 2);
    }

    public void putIntAt(int offset, long value) {
        this.coder.write(value, data, offset, 4);
    }

    public int getIntAt(int offset) {
        return (int) this.coder.read(data, offset, 4);
    }

    public void putMediumAt(int offset, int value) {
        this.coder.write(value, data, offset, 3);
    }

    public int getMediumAt(int offset) {
        return (int) this.coder.read(data, offset, 3);
    }

    public byte[] getBytesAt(int offset, int length) {
        return StringUtils.copyRange(data, offset, length);
    }

    public int getLength() {
        return length;
    }

    public void copyTo(int offset, int length, byte[] dest, int destOffset) {
        // Clamps to the bytes left after offset and to the room in dest. With length 10, offset 6,
        // a request of 8 and a 5-byte dest at offset 2: min(4, 8) = 4, then min(3, 4) = 3 bytes
        // are copied. Position is neither used nor moved.
        length = Math.min(this.length - offset, length);
        length = Math.min(dest.length - destOffset, length);

        System.arraycopy(this.data, offset, dest, destOffset, length);
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int n) {
        this.position = n;
    }

    public void skip(int n) {
        this.position += n;
    }

    public void clear() {
        // Drops the array instead of zeroing it, so the next write grows a fresh array from empty.
        this.data = ByteConstants.EMPTY;
        this.length = 0;
        this.position = 0;
    }

    public void rewind() {
        this.position = 0;
    }

    public int remaining() {
        return this.getLength() - this.getPosition();
    }

    public byte[] toArray() {
        // When the array is exactly full, the backing array itself is returned, so changes to it
        // alter the buffer.
        if (this.length == this.data.length) {
            return data;
        }
        return StringUtils.copyRange(this.data, 0, this.length);
    }

    public byte[] getBuffer() {
        return this.data;
    }

    public byte[] getBytesFrom(int offset) {
        return StringUtils.copyRange(this.data, offset, this.length - offset);
    }

    protected void ensureCapacity(int additional) {

        // Grows to exactly position + additional with no spare room, and carries over only the
        // bytes before position. With an 8-byte array, position 6 and 4 more bytes, need is 2 and
        // the new array holds 10 bytes.
        int need = this.position + additional - this.data.length;
        if (need > 0) {
            byte[] next = new byte[this.data.length + need];
            System.arraycopy(this.data, 0, next, 0, this.position);
            this.data = next;
        }

    }

    public void writeBytes(byte[] value) {
        this.writeBytesRange(value, 0, value.length);
    }

    public void writeBytesRange(byte[] value, int offset, int length) {
        this.ensureCapacity(length);
        System.arraycopy(value, offset, this.data, this.position, length);
        this.position += length;
        // length grows by each write's size even when position lies before length, as it does
        // after rewind.
        this.length += length;
    }

    public void writeCString(String value) {
        byte[] bytes = StringUtils.toBytes(value);

        int i = 0;

        // Writes the encoded string only up to its first zero byte. An encoding with no zero byte
        // is followed by a single 0 terminator.
        while (i < bytes.length && bytes[i] != 0) {
            ++i;
        }

        this.writeBytesRange(bytes, 0, i);

        if (i == bytes.length) {
            this.writeByteValue(0);
        }
    }

    public void writeBoolean(boolean value) {
        this.writeByte((byte) (value ? 1 : 0));
    }

    public void writeByteValue(int value) {
        this.writeByte((byte) value);
    }

    public void writeByte(byte value) {
        this.ensureCapacity(1);
        this.data[this.position++] = value;
        ++this.length;
    }

    public void writeShortValue(int value) {
        this.writeUnsigned(value, 2);
    }

    public void writeShort(short value) {
        this.writeUnsigned(value, 2);
    }

    public void writeMedium(int value) {
        this.writeUnsigned(value, 3);
    }

    public void writeIntValue(int value) {
        this.writeUnsigned(value, 4);
    }

    public void writeInt(long value) {
        this.writeUnsigned(value, 4);
    }

    public void writeLong(long value) {
        this.writeUnsigned(value, 8);
    }

    private void writeUnsigned(long value, int length) {
        this.ensureCapacity(length);
        this.coder.write(value, this.data, this.position, length);
        this.position += length;
        this.length += length;
    }

    /**
     * Writes the given string belonging to the charset.
     *
     * @param value   The string.
     * @param charset The string charset.
     */
    public void writeStringWithCharset(String value, String charset) {
        this.writeLengthPrefixed(StringUtils.getBytes(value, charset));
    }

    /**
     * Writes the given string.
     *
     * @param value The string.
     */
    public void writeString(String value) {
        this.writeLengthPrefixed(StringUtils.toBytes(value));
    }

    public void writeLengthPrefixed(byte[] value) {
        this.writeLengthPrefixedRange(value, 0, value.length);
    }

    public void writeLengthPrefixedRange(byte[] value, int offset, int length) {
        // Pre-grows for the 4-byte length and the data together; a 3-byte value produces 7 bytes.
        this.ensureCapacity(length + 4);
        this.writeIntValue(length);
        this.writeBytesRange(value, offset, length);
    }

    public void writeZeros(int count) {
        this.ensureCapacity(count);
        DigestUtil.fillZeros(this.data, this.position, count);
        this.position += count;
        this.length += count;
    }

    public void writeAsn1Bytes(byte[] value, int offset, int length) {
        // A first byte with its top bit set gets a 0 byte prepended and a length one larger, so a
        // two's-complement reader sees it as non-negative: 0x80 0x01 is written as length 3, then
        // 00 80 01. value[offset] is read even when length is 0.
        if ((value[offset] & 0xff) < 128) {
            this.writeLengthPrefixedRange(value, offset, length);
        } else {
            this.ensureCapacity(length + 1);
            this.writeIntValue(length + 1);
            this.writeByteValue(0);
            this.writeBytesRange(value, offset, length);
        }
    }

    protected void checkAvailable(int length) {
        if (this.position + length > this.length) {
            throw new AeadTagException(0, "Packet too short.");
        }
    }

    public int readBytesInto(byte[] dest, int offset, int length) {
        // Unchecked read: copies at most the remaining bytes and returns how many, which may be
        // fewer than asked.
        length = Math.min(this.length - this.position, length);
        System.arraycopy(this.data, this.position, dest, offset, length);
        this.position += length;
        return length;
    }

    public byte[] readBytesOf(int length) {
        this.checkAvailable(length);
        byte[] bytes = new byte[length];
        this.readBytesInto(bytes, 0, length);
        return bytes;
    }

    /**
     * Reads the next string from the buffer.
     *
     * @return The string.
     */
    public String readCString() {
        int offset = this.position;

        // Reads from position up to the first zero byte and leaves position just past that zero.
        while (offset < this.length && this.data[offset] != 0) {
            ++offset;
        }

        if (offset > this.length) {
            throw new AeadTagException(0, "Could not find null terminator for string.");
        }

        String result = StringUtils.toText(this.data, this.position, offset - this.position);

        this.position = offset + 1;

        return result;
    }

    public boolean readBoolean() {
        return this.readByte() != 0;
    }

    public byte readByte() {
        this.checkAvailable(1);
        return this.data[this.position++];
    }

    public long readUnsigned(int length) {
        this.checkAvailable(length);
        long result = this.coder.read(this.data, this.position, length);
        this.position += length;
        return result;
    }

    public short readShort() {
        // readShort and readInt narrow with a cast and can return negative values; readMedium
        // returns 0 to 16777215.
        return (short) this.readUnsigned(2);
    }

    public int readMedium() {
        return (int) this.readUnsigned(3);
    }

    public int readInt() {
        return (int) this.readUnsigned(4);
    }

    public long readLong() {
        return this.readUnsigned(8);
    }

    public String readStringWithCharset(String charset) {
        return StringUtils.newString(this.readLengthPrefixedBytes(), charset);
    }

    public String readString() {
        return StringUtils.toText(this.readLengthPrefixedBytes());
    }

    public byte[] readLengthPrefixedBytes() {
        return this.readBytesOf(this.readInt());
    }

    public byte[] readBitBytes() {
        // The prefix counts bits, rounded up to whole bytes: 9 gives 2, 8 gives 1 and 0 gives 0.
        return this.readBytesOf((this.readInt() + 7) / 8);
    }

    /** Writes one byte (the low 8 bits of the value). */
    public void putByte(int value) {
        this.writeByteValue(value);
    }

    /** The bytes written to (or held by) the buffer. */
    public byte[] toByteArray() {
        return this.toArray();
    }

    /** Reads a length-prefixed byte string (an SSH "string"). */
    public byte[] readBytes() {
        return this.readLengthPrefixedBytes();
    }
}
