package DortaVio;

/**
 * Reads the fields of an SSH-style key blob: 32-bit big-endian integers and length-prefixed byte strings.
 */
class KeyBlobReader
{
    private final byte[] data;
    private int pos;

    public KeyBlobReader(byte[] data)
    {
        this.data = data;
        this.pos = 0;
    }

    /** Reads a 32-bit big-endian integer. */
    public int readInt()
    {
        if (pos + 4 > data.length)
        {
            throw new WriteException(280, "Unexpected end of key data.");
        }
        int v = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8)
                | (data[pos + 3] & 0xff);
        pos += 4;
        return v;
    }

    /** Reads a byte string preceded by its 32-bit length. */
    public byte[] readBytes()
    {
        int len = readInt();
        if (len < 0 || pos + len > data.length)
        {
            throw new WriteException(280, "Unexpected end of key data.");
        }
        byte[] r = new byte[len];
        System.arraycopy(data, pos, r, 0, len);
        pos += len;
        return r;
    }
}
