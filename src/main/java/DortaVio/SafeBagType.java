package DortaVio;

/**
 * The bagId of a PKCS#12 SafeBag (RFC 7292): an OBJECT IDENTIFIER whose dotted form, in contentType, tells
 * the type of the bag value.
 */
class SafeBagType extends BaseHandler
{
    /** The bag type identifier in dotted form. */
    String contentType = "";

    public SafeBagType()
    {
        super();
        tag = 6;
    }

    @Override
    protected void finishDecode()
    {
        contentType = AsnWriter.decodeOid(content);
    }

    @Override
    public void writeTo(Encoder w) throws CipherException
    {
        w.writeElement(AsnWriter.encodeOid(contentType), tag);
    }
}
