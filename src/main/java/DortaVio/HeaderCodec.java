package DortaVio;

/**
 * ASN.1 OBJECT IDENTIFIER element heading a sequence (as the algorithm of an AlgorithmIdentifier).
 */
class HeaderCodec extends EncoderBase
{
    /** The object identifier in dotted form. */
    String oid = "";

    public HeaderCodec()
    {
        super();
        tag = 6;
    }

    @Override
    protected void decodeBody()
    {
        oid = AsnWriter.decodeOid(content);
    }

    @Override
    public void encode(BinaryWriter2 w) throws WriteException
    {
        w.writeElement(AsnWriter.encodeOid(oid), tag);
    }
}
