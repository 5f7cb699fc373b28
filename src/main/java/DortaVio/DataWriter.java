package DortaVio;

/**
 * ASN.1 DER buffer used by the element codecs; adds the names they use to {@link AsnWriter}.
 */
class DataWriter extends AsnWriter
{
    private int pendingTag = -1;

    public DataWriter()
    {
        super();
    }

    /** Marks the buffer to be wrapped in a SEQUENCE when it is read out. */
    public void writeSequenceTag()
    {
        pendingTag = 0x30;
    }

    /** Appends an OBJECT IDENTIFIER. */
    public void writeOid(String oid)
    {
        writeElement(encodeOid(oid), 0x06);
    }

    /** Appends an element; a BIT STRING gets its unused-bits byte. */
    public void writeTagged(byte[] value, int tag)
    {
        if (tag == 0x03)
        {
            byte[] bits = new byte[value.length + 1];
            System.arraycopy(value, 0, bits, 1, value.length);
            value = bits;
        }
        writeElement(value, tag);
    }

    public void writeHeader(int tag)
    {
        wrap(tag);
    }

    /** Wraps the buffer in a SEQUENCE. */
    public void finish()
    {
        wrap(0x30);
    }

    public void flush()
    {
        wrap(0x30);
    }

    @Override
    public byte[] toByteArray()
    {
        if (pendingTag >= 0)
        {
            int t = pendingTag;
            pendingTag = -1;
            wrap(t);
        }
        return super.toByteArray();
    }
}
