package DortaVio;

/**
 * ASN.1 OCTET STRING value of an extension-like sequence; content tells whether it has been read,
 * value holds the octets.
 */
class AsnValueElement extends BaseHandler
{
    /** True once the element is parsed. */
    boolean content;
    /** The octets. */
    byte[] value = new byte[0];

    public AsnValueElement()
    {
        super();
        tag = 4;
    }

    @Override
    public int parse(byte[] data, int offset)
    {
        int r = super.parse(data, offset);
        content = done;
        if (done)
        {
            value = contents;
        }
        return r;
    }

    @Override
    public void writeTo(Encoder w) throws CipherException
    {
        w.writeElement(value, tag);
    }
}
