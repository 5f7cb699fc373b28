package DortaVio;

/**
 * ASN.1 OBJECT IDENTIFIER heading an extension-like sequence; content tells whether it has been read.
 */
class AsnHeaderElement extends ObjectIdField
{
    /** True once the element is parsed. */
    boolean content;

    public AsnHeaderElement()
    {
        super();
    }

    @Override
    public int parse(byte[] data, int offset)
    {
        int r = super.parse(data, offset);
        content = done;
        return r;
    }
}
