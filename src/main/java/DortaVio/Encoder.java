package DortaVio;

/**
 * ASN.1 DER buffer used by the element codecs; adds the names they use to {@link AsnWriter}.
 */
class Encoder extends AsnWriter
{
    public Encoder()
    {
        super();
    }

    /** Appends encoded bytes. */
    public void add(byte[] data)
    {
        write(data);
    }

    /** Wraps the buffer in an element with the given tag. */
    public void setTag(int tag)
    {
        wrap(tag);
    }

    public void setLimit(int tag)
    {
        wrap(tag);
    }

    /** Wraps the buffer in a SEQUENCE. */
    public void finish()
    {
        wrap(0x30);
    }

    public void addBytes(byte[] data)
    {
        write(data);
    }

    public void enclose(int tag)
    {
        wrap(tag);
    }

    public byte[] getBytes()
    {
        return toByteArray();
    }
}
