package DortaVio;

/**
 * Reads a DER encoded SEQUENCE and its elements (see {@link AsnWriter}).
 */
class DerReader extends AsnWriter
{
    public DerReader(byte[] der)
    {
        super(der);
    }

    /** Decodes the SEQUENCE. */
    public void readSequence()
    {
        decode();
        if (getTag() != 0x30)
        {
            throw new AeadTagException(446, "Error decoding: a SEQUENCE was expected.");
        }
    }

    /** Number of elements. */
    public int getCount()
    {
        return childCount();
    }

    /** The element at index. */
    public DerReader getElement(int index)
    {
        return new DerReader(child(index).getEncoded());
    }

    /** The content bytes of this element. */
    public byte[] getValue()
    {
        return contentBytes();
    }

    /** The value of this INTEGER. */
    public int getIntValue()
    {
        return getInt(0);
    }
}
