package DortaVio;

/**
 * An ASN.1 element of any type in a collection (as a signer info), kept as read and written back.
 */
class Element extends AsnElement
{
    public Element()
    {
        super();
        setVerifyTag(false);
    }
}
