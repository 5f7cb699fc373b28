package DortaVio;

/**
 * ASN.1 OCTET STRING element; a constructed (BER) encoding is joined into one value.
 */
class OctetString extends AsnElement
{
    /** The octets. */
    byte[] octets = new byte[0];

    public OctetString()
    {
        super();
        tag = 4;
    }

    public OctetString(int tag)
    {
        super();
        this.tag = tag;
    }

    @Override
    protected void decode()
    {
        octets = join(tree());
    }

    private static byte[] join(AsnWriter node)
    {
        if ((node.getTag() & 0x20) == 0)
        {
            return node.contentBytes();
        }
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < node.childCount(); i++)
        {
            byte[] part = join(node.child(i));
            b.write(part, 0, part.length);
        }
        return b.toByteArray();
    }

    @Override
    public void encode(AsnWriter w)
    {
        w.writeElement(octets, tag & ~0x20);
    }
}
