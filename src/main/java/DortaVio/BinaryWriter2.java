package DortaVio;

/**
 * ASN.1 DER buffer used by the element codecs; adds the names they use to {@link AsnWriter},
 * and reads a DER encoding element by element.
 */
class BinaryWriter2 extends AsnWriter
{
    private byte[] input;
    private int pos;
    private int end;
    private int lastTag = -1;

    public BinaryWriter2()
    {
        super();
    }

    /** Reads the elements of the encoded data in order. */
    public BinaryWriter2(byte[] der)
    {
        super(der);
        input = der;
        pos = 0;
        end = der.length;
    }

    public void add(byte[] data)
    {
        write(data);
    }

    /** Wraps the buffer in a SEQUENCE. */
    public void setSequence()
    {
        wrap(0x30);
    }

    public void writeLength(int tag)
    {
        wrap(tag);
    }

    public void writeInt(int tag)
    {
        wrap(tag);
    }

    /** Appends an element with the given content and tag. */
    public void writeBytes(byte[] content, int tag)
    {
        writeElement(content, tag);
    }

    /** Enters the SEQUENCE at the read position. */
    public void readSequenceHeader()
    {
        int len = elementLength(input, pos, end);
        if (len < 0 || (input[pos] & 0xff) != 0x30)
        {
            throw new WriteException(446, "Error decoding.");
        }
        AsnWriter n = readNode(input, pos, end);
        int contentStart = pos + len - n.contentBytes().length;
        lastTag = 0x30;
        end = pos + len;
        pos = contentStart;
    }

    /** Reads the version INTEGER at the read position. */
    public int readVersion()
    {
        byte[] v = readBytes();
        if (lastTag != 0x02)
        {
            throw new WriteException(446, "Error decoding.");
        }
        return v.length == 0 ? 0 : new java.math.BigInteger(v).intValue();
    }

    /** Reads the element at the read position and returns its content. */
    public byte[] readBytes()
    {
        if (pos >= end)
        {
            throw new WriteException(446, "Error decoding.");
        }
        AsnWriter n = readNode(input, pos, end);
        lastTag = n.getTag();
        pos += n.getEncoded().length;
        return n.contentBytes();
    }

    /** Skips the element at the read position. */
    public void skipTag()
    {
        readBytes();
    }

    /** The tag of the element read last. */
    public int peekTag()
    {
        return lastTag;
    }

    /** True if more elements follow. */
    public boolean hasOptionalField()
    {
        return pos < end;
    }
}
