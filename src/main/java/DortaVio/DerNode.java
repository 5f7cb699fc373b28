package DortaVio;

/**
 * A decoded DER element and its children (see {@link AsnWriter}), with the accessor names its users read.
 */
class DerNode extends AsnWriter
{
    public DerNode(byte[] der)
    {
        super(der);
    }

    /** The child at index. */
    public DerNode get(int index)
    {
        return new DerNode(child(index).getEncoded());
    }

    /** Number of children. */
    public int size()
    {
        return childCount();
    }

    /** The content of this primitive node, or of its child at index when constructed. */
    public byte[] getBytes(int index)
    {
        return getValue(index);
    }

    /** The bits of this BIT STRING without the unused-bits byte. */
    public byte[] getBitString()
    {
        return getBits();
    }
}
