package DortaVio;

/**
 * ASN.1 element of a SET OF that writes itself with encodeInto(Encoder).
 */
class EncodableElement extends BaseHandler
{
    public EncodableElement()
    {
        super();
    }

    /** Writes the element. */
    public void encodeInto(Encoder enc) throws CipherException
    {
        writeTo(enc);
    }
}
