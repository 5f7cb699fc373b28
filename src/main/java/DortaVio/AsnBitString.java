package DortaVio;

/**
 * ASN.1 BIT STRING element; value holds the content (the unused-bits count, then the bits).
 */
class AsnBitString extends EncoderBase
{
    /** The content: the unused-bits count followed by the bits. */
    byte[] value = new byte[] {0};

    public AsnBitString()
    {
        super();
        tag = 3;
    }

    @Override
    protected void decodeBody()
    {
        value = content;
    }

    @Override
    public void encode(BinaryWriter2 w) throws WriteException
    {
        w.writeElement(value, tag);
    }
}
